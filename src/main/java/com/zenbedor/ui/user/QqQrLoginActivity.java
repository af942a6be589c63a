/*
 * Runs QQ's OAuth token login inside a WebView. The authorize page is loaded with
 * response_type=token, and when the page navigates to REDIRECT_URI the access token is read from
 * the URL fragment. Both shouldOverrideUrlLoading and onPageStarted watch for the redirect, so it
 * is caught whichever hook the navigation passes through. The ILoginServerResp callbacks forward
 * the server's login result to the user manager and close the activity.
 */
package com.zenbedor.ui.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.BaseActivity;
import com.zenbedor.konking.R;
import com.zenbedor.mod.user.ILoginServerResp;

public  class QqQrLoginActivity  extends BaseActivity implements ILoginServerResp {
    private WebView webView;
    private static final String REDIRECT_URI = "https://www.baidu.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qq_login);

        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are turned on for the login page's scripts, and a desktop
        // browser user agent replaces the WebView default.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(REDIRECT_URI)) {
                    handleLoginResult(url);
                    // Returning true keeps the WebView from loading the redirect target itself.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (url.startsWith(REDIRECT_URI)) {
                    handleLoginResult(url);
                    // Stops the redirect page from loading once the result has been taken from its
                    // URL.
                    webView.stopLoading();
                }
                super.onPageStarted(view,url,favicon);
            }
        });

        // With response_type=token the token comes back after '#' in the redirect URL rather than
        // in its query string.
        String loginUrl = "https://graph.qq.com/oauth2.0/authorize?display=mobile&response_type=token&client_id="+"YOUR_QQ_APP_ID"+"&redirect_uri="+REDIRECT_URI+"&scope=all";
        webView.loadUrl(loginUrl);
    }

    private void handleLoginResult(String url) {
        // the token travels in the fragment, so only the part before '#' is logged
        Log.d("QQLogin", "Redirect URL: " + url.split("#")[0]);
        // Example: a redirect ending in "#access_token=abc&expires_in=3600" gives the fragment
        // "access_token=abc&expires_in=3600", which splits on '&' into accessToken "abc" and
        // expiresIn "3600".
        if (url.contains("access_token=")) {
            try {
                int fragmentIndex = url.indexOf("#");
                String fragment = url.substring(fragmentIndex + 1);
                String[] params = fragment.split("&");

                String accessToken = null;
                String expiresIn = null;

                for (String param : params) {
                    if (param.startsWith("access_token=")) {
                        accessToken = param.substring("access_token=".length());
                    }
                    if (param.startsWith("expires_in=")) {
                        expiresIn = param.substring("expires_in=".length());
                    }
                }

                // Only the presence of an access token decides whether the next step, fetchopenid,
                // runs.
                if (accessToken != null) {
                    Log.i("QQLogin", "登录成功!");
                    fetchopenid();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    void fetchopenid(){
    }
    /**
     * Hands the server result to the user manager and closes the login screen; onFailed does the
     * same for failure.
     */
    @Override
    public void onSuccess(int client, int region, String sessionid, String result)
    {
        ModMgr.getUserMgr().onSuccess(client,region,sessionid,result);
        finish();
    }

    @Override
    public void onFailed() {
        ModMgr.getUserMgr().onFailed();
        finish();
    }


}
