/*
 * Keeps one WebSocket connection to the room chat server and relays its events to a single
 * delegate. intoroom opens the socket and records the room id, delegate and signed-in user; when
 * the socket opens, onOpen sends a login message built from them. Incoming JSON lines are sorted
 * by their "type" field and passed on through MessageManager.syncRun. Sending methods reconnect
 * first when no open connection is recorded, and a failed connection is retried once after a
 * second unless the page is in the background or close() has cleared the socket.
 */
package com.zenbedor.ui.tv.chat;

import android.text.TextUtils;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class ChatMgr extends WebSocketListener
{
    /**
     * Created eagerly, so the server address is read from configuration when the class is first
     * used.
     */
    private static ChatMgr instance = new ChatMgr();

    public static ChatMgr getInst()
    {
        return instance;
    }

    private OkHttpClient client;

    private WebSocket mSocket;

    private long sendTime = 0L;

    /**
     * Replaced in init() by host and port from the appconfig settings, which fall back to the same
     * defaults.
     */
    String mWsUrl = "ws://203.0.113.10:7272";

    /**
     * True only between onOpen and the next connect() or failure; send methods use it to decide
     * whether to reconnect first.
     */
    boolean bconnect = false;
    RefreshRoomDelegate mdelegate;
    UserItem mUserItem;
    /**
     * Counts retries since the last successful open; onFailure allows just one.
     */
    int retrytime;
    int mtvid;
    boolean bBackground = false;

    ChatMgr()
    {
        init();
    }

    void init()
    {
        mWsUrl = "ws://" + ConfMgr.getStringValue("appconfig", "tvchaturl", "203.0.113.10") + ":"
                + ConfMgr.getStringValue("appconfig", "tvchatport", "7272");
    }

    public void intoroom(int tvid, RefreshRoomDelegate delegate)
    {
        // connect() only starts the handshake; the room id and user stored below are read later by
        // loginfunc in onOpen.
        connect();
        this.mdelegate = delegate;
        mtvid = tvid;
        if (ModMgr.getUserMgr().isLogin())
        {
            mUserItem = ModMgr.getUserMgr().getUserItem();
        } else
        {
            mUserItem = null;
        }
    }

    public void outroom()
    {
        close();
    }

    public void close()
    {
        if (mSocket != null)
        {
            // 1001 is the WebSocket "going away" close code; clearing mSocket afterwards also
            // makes a pending reconnect runner and later failures of this socket do nothing.
            mSocket.close(1001, null);
        }
        mSocket = null;
    }

    public void resume()
    {
        if (!bconnect)
        {
            connect();
        }
    }

    public void connect()
    {
        // A new client with 5-second write, read and connect timeouts is built on every connect.
        client = new OkHttpClient.Builder().writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS).connectTimeout(5, TimeUnit.SECONDS).build();
        // The old socket is cancelled before being replaced, and onFailure ignores any socket that
        // is no longer mSocket.
        if(mSocket!=null)
            mSocket.cancel();
        bconnect = false;
        Request request = new Request.Builder().url(mWsUrl).build();
        mSocket = client.newWebSocket(request, this);
        // 触发onOpen
    }

    public void sendmessage(String mess)
    {
        if (!bconnect)
        { connect(); }
        // Sent as {"type":"say","to_client_id":"all","content":mess}, addressed to everyone in the
        // room.
        HashMap<String, String> hash = new HashMap<String, String>();
        hash.put("type", "say");
        hash.put("to_client_id", "all");
        hash.put("content", mess);
        String senddata = JsonUtils.mapToJson(hash);
        mSocket.send(senddata);
    }

    /**
     * A control line for everyone in the room: no text, and in "data" the sender and the
     * function ("updateradio", "reloadradio") the room's pages act on when the sender owns it.
     */
    public void sendfunc(String func)
    {
        if (!bconnect)
        { connect(); }
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("func", func);
        if (mUserItem != null)
        {
            // Uid and picture are added only for a signed-in user, so a guest's control line
            // carries just the function name.
            data.put("uid", "" + mUserItem.id);
            data.put("upic", mUserItem.upic);
        }
        HashMap<String, String> hash = new HashMap<String, String>();
        hash.put("type", "say");
        hash.put("to_client_id", "all");
        hash.put("content", "");
        // The inner map is serialized to JSON text first, so "data" travels as a string value
        // inside the outer object.
        hash.put("data", JsonUtils.mapToJson(data));
        mSocket.send(JsonUtils.mapObjToJson(hash));
    }

    /**
     * While the room's page is in the background a dropped connection is not retried; resume()
     * reconnects when the page comes back.
     */
    public void setBackground(boolean bback)
    {
        bBackground = bback;
    }

    public void requestuserlist()
    {
        if (!bconnect)
        { connect(); }
        // Asks the server for the client list of the current room; the reply arrives in onMessage
        // with type "client_list".
        HashMap<String, String> hash = new HashMap<>();
        hash.put("type", "client_list");
        hash.put("room_id", "" + mtvid);
        String senddata = JsonUtils.mapToJson(hash);
        mSocket.send(senddata);
    }

    public void login()
    {
        // Without a socket there is nothing to log in on; a signed-out user leaves mUserItem and
        // the server-side login unchanged.
        if (mSocket == null)
            return;
        if (ModMgr.getUserMgr().isLogin())
        {
            mUserItem = ModMgr.getUserMgr().getUserItem();
            loginfunc(mSocket);
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response)
    {
        // A successful open resets the retry budget and marks the connection usable before the
        // login line is sent.
        retrytime = 0;
        bconnect = true;
        loginfunc(webSocket);
    }

    private void loginfunc(WebSocket webSocket)
    {
        HashMap<String, String> hash = new HashMap<String, String>();
        hash.put("type", "login");
        hash.put("room_id", "" + mtvid);
        // Guests log in under the fixed guest name with no id or picture; ChatListAdapter then
        // tells guests apart by client id.
        if (mUserItem == null)
            hash.put("client_name", "游客");
        else
        {
            hash.put("client_name", mUserItem.name);
            hash.put("user_id", "" + mUserItem.id);
            hash.put("user_pic", mUserItem.upic);
        }
        String senddata = JsonUtils.mapToJson(hash);
        webSocket.send(senddata);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response)
    {
        // Only failures of the current socket count; cancelled or replaced sockets are ignored.
        if (mSocket != null && webSocket == mSocket)
        {
            // 重新连接
            bconnect = false;
            // E.g. first failure: retrytime goes 0 to 1 and a reconnect is scheduled; if that also
            // fails, 1 is not below 1, so nothing retries until resume() or a send reconnects.
            if (retrytime < 1 && !bBackground)
            {
                retrytime++;
                reconnect();
            }
        }
    }

    public void reconnect()
    {
        // Runs after 1000 ms; if close() has cleared mSocket in the meantime, the room has been
        // left and no reconnect happens.
        MessageManager.getInstance().asyncRun(1000, new MessageManager.Runner()
        {
            @Override
            public void call()
            {
                if (mSocket == null)
                    return;
                connect();
            }
        });
    }

    @Override
    public void onMessage(WebSocket webSocket, final String temp)
    {
        if (TextUtils.isEmpty(temp))
            return;
        //  { "type":"say", "from_client_id": "...", "from_client_name": "游客", "to_client_id":"all", "content":"<b>tyui</b>", "time":"..."}
        Map<String, String> jsonmap = JsonUtils.jsonToMap(temp);
        if (jsonmap == null)
            return;

        final String sendtype = jsonmap.get("type");
        switch (sendtype) {
            case "ping":
                // 回应心跳
                webSocket.send("{\"type\":\"pong\"}");
                break;
            case "say":
                // The delegate gets the raw JSON text, and its null check happens when the runner
                // executes rather than when the message arrives.
                MessageManager.getInstance().syncRun(new MessageManager.Runner()
                {
                    @Override
                    public void call()
                    {
                        if (mdelegate != null)
                            mdelegate.onMessage(temp);
                    }
                });
                break;
            case "login":
                MessageManager.getInstance().syncRun(new MessageManager.Runner()
                {
                    @Override
                    public void call()
                    {
                        if (mdelegate != null)
                            mdelegate.onLogin(temp);
                    }
                });
                break;
            case "logout":
                MessageManager.getInstance().syncRun(new MessageManager.Runner()
                {
                    @Override
                    public void call()
                    {
                        if (mdelegate != null)
                            mdelegate.onLogout(temp);
                    }
                });
                break;
            case "client_list":

                MessageManager.getInstance().syncRun(new MessageManager.Runner()
                {
                    @Override
                    public void call()
                    {
                        if (mdelegate != null)
                            mdelegate.onClientList(temp);
                    }
                });
                break;
                // Unrecognized message types are ignored.
                default:
                    break;
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason)
    {

    }


    /**
     * Receives each room event as its unparsed JSON text, delivered through
     * MessageManager.syncRun.
     */
    public interface RefreshRoomDelegate
    {
        void onMessage(String msg);

        void onLogin(String msg);

        void onLogout(String msg);

        void onClientList(String msg);
    }
}
