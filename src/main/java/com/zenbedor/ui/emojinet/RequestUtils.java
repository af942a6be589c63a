/*
 * Turns server JSON replies into the app's item beans and response objects. Most public parse*Json
 * methods take a reply envelope, check its "success" flag, read paging fields from the "result"
 * object, and pass its "list" array to a private list helper. That helper fills one bean per entry
 * through a shared parseOne* method. JsonUtils returns nested objects and arrays as strings, so
 * each level is parsed again with jsonToMap or jsonToList. Per-entry parsers mostly write a field
 * only when its key is present, and most list helpers skip entries that are not objects. Several
 * parseOne* methods are reused across paths, and many media URLs go through CdnCheckMgr after any
 * base prefix is added.
 */
package com.zenbedor.ui.emojinet;

import android.text.TextUtils;

import com.zenbedor.base.bean.ComicDef;
import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.EmoItem;
import com.zenbedor.base.bean.FeedPic;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.GiftItem;
import com.zenbedor.base.bean.LyricItem;
import com.zenbedor.base.bean.MessageInfo;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.PicChannelItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.PrivateMsgInfo;
import com.zenbedor.base.bean.RadioItem;
import com.zenbedor.base.bean.TestItem2;
import com.zenbedor.base.bean.TvData;
import com.zenbedor.base.bean.TvItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.konking.CdnCheckMgr;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.mod.role.RoleItem;
import com.zenbedor.ui.emojinet.base.ChannelLibResponse;
import com.zenbedor.ui.emojinet.base.ComicLibResponse;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.emojinet.base.EmoListResponse;
import com.zenbedor.ui.emojinet.base.FeedResponse;
import com.zenbedor.ui.emojinet.base.GiftResponse;
import com.zenbedor.ui.emojinet.base.HomePageResponse;
import com.zenbedor.ui.emojinet.base.MessageResponse;
import com.zenbedor.ui.emojinet.base.MusicListResponse;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.emojinet.base.PrivateMsgResponse;
import com.zenbedor.ui.emojinet.base.UserResponse;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.emojinet.base.urlrequest.FollowResponse;
import com.zenbedor.ui.radio.RadioLibResponse;
import com.zenbedor.ui.tv.TvLibResponse;
import com.zenbedor.ui.tv.TvVideoResponse;
import com.zenbedor.ui.tv.chat.ChatMessageInfo;
import com.zenbedor.ui.user.GiftUser;
import com.zenbedor.ui.weixin.WebItem;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds no fields of its own; every method either builds a fresh result object or fills the one
 * passed in, so calls do not depend on each other's order.
 */
public class RequestUtils {

	/**
	 * Parses a pushed video payload that is a bare item object rather than a success/result
	 * envelope, and reuses parseOneAnimInfo for its fields. An unparsable payload yields an empty
	 * VideoItem instead of null.
	 */
	public static VideoItem parsePushVideo(String jsondata) {
		VideoItem op = new VideoItem();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		parseOneAnimInfo(mapdata, op);
		return op;
	}
	
	
/**
 * Reads a bare pushed object with no envelope. Only the "t" key, stored as the title, and the
 * "url" key are used; every other key is ignored.
 */
public static WebItem parsePushArtical(String jsondata) {
	WebItem op = new WebItem();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		String strnode = mapdata.get("t");
		if (strnode != null) {
			op.title = strnode;
		}
		strnode = mapdata.get("url");
		if (strnode != null) {
			op.url = strnode;
		}
		
		
		return op;
	}
	
	

	/**
	 * Feed list request. Returns an empty response when the reply does not parse or the flag is
	 * wrong, but returns null when the result value is not an object, so callers must handle both
	 * outcomes. The result-level picbase and thumb are handed down to every feed entry to build
	 * picture URLs.
	 */
	public static FeedResponse parseFeedJson(String jsondata) {
		FeedResponse op = new FeedResponse();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		// The comparison is case-sensitive: only the exact value "ok" continues, so "OK" here
		// yields the empty response.
		if (strsuccess == null || !strsuccess.equals("ok")) {
			return op;
		}
		if (strresult != null) {
			Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
			if (mapReData == null) {
				return null;
			}
			// 是否有下一页
			String strnode = mapReData.get("pages");
			// String2Int is called even when "pages" is absent, with 1 as its fallback argument.
			op.iTotalPage = StringUtils.String2Int(strnode, 1);
			// 获取图片url base
			mapdata = mapReData;
			String picbase = mapdata.get("picbase");
			// 获取缩略图要的字串
			String thumb = mapdata.get("thumb");

			strnode = mapdata.get("list");
			// When "list" is missing, feedlist keeps the response object's own initial value.
			if (strnode != null) {
				op.feedlist = parseFeedList(strnode, picbase, thumb);
			}

		}

		return op;
	}

	/**
	 * Parses each entry as a TestItem2 and keeps only those whose parsed type is 0. Entries of any
	 * other type, and entries that are not objects, are dropped, so the returned list can be
	 * shorter than the JSON array.
	 */
	private static ArrayList<FollowItem> parseFeedList(String jsondata,
			String picbase, String thumb) {
		ArrayList<String> list = JsonUtils.jsonToList(jsondata);
		ArrayList<FollowItem> playList = new ArrayList<FollowItem>();
		if (list == null) {
			return playList;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);
			Map<String, String> mapinfo = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo == null) {
				continue;
			}
			TestItem2 item = new TestItem2();
			parseOneFeedInfo(mapinfo, item, picbase, thumb);
			// Filtering happens after the full parse, so picture URLs are still built for entries
			// that are then discarded.
			if (item.type == 0) {
				playList.add(item);
			}
		}
		return playList;
	}

	/**
	 * Copies the scalar feed fields first, then builds the picture list. picnum must be parsed
	 * before the picture section, because both picture branches check their list length against
	 * it.
	 */
	public static void parseOneFeedInfo(Map<String, String> mapinfo,
			TestItem2 item, String picbase, String thumb) {
		String strnode = mapinfo.get("id");
		if (strnode != null) {
			item.id = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("uid");
		if (strnode != null) {
			item.uid = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("uname");
		if (strnode != null) {
			item.uname = strnode;
		}
		strnode = mapinfo.get("upic");
		if (strnode != null) {
			item.upic = strnode;
		}
		// 是否简版
		strnode = mapinfo.get("brief");
		// Any non-zero brief value, including a negative one, sets bbrief; a value that parses to
		// 0 clears it. The flag is left untouched when the key is absent.
		if (strnode != null) {
			int ibrief = StringUtils.String2Int(strnode, 0);
			item.bbrief = false;
			if (ibrief != 0) {
				item.bbrief = true;
			}
		}
		strnode = mapinfo.get("content");
		if (strnode != null) {
			item.content = strnode;
		}
		strnode = mapinfo.get("pubtime");
		if (strnode != null) {
			item.pubtime = strnode;
		}
		strnode = mapinfo.get("tags");
		if (strnode != null) {
			item.tags = strnode;
		}
		strnode = mapinfo.get("prefer");
		if (strnode != null) {
			item.prefer = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("commentnum");
		if (strnode != null) {
			item.commentnum = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("picnum");
		if (strnode != null) {
			item.picnum = StringUtils.String2Int(strnode, 0);
		}
		//readnum
		strnode = mapinfo.get("readnum");
		if (strnode != null) {
			item.readnum = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("type");
		if (strnode != null) {
			item.type = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("parentid");
		if (strnode != null) {
			item.parentid = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("feedtype");
		if (strnode != null) {
			item.feedtype = StringUtils.String2Int(strnode, 0);
		}
		// 获取图片url base
		String strpictoken = mapinfo.get("pictoken");
		// The token defaults to an empty string, so URL concatenation below gets no text from a
		// missing token.
		if (strpictoken == null) {
			strpictoken = "";
		}
		// There are two picture encodings. "picformats" is a comma-separated list of extensions
		// that share one token, and it takes precedence. "picarr" is a JSON array of relative
		// paths and is read only when picformats is absent; a present but empty picformats
		// disables both.
		strnode = mapinfo.get("picformats");
		if (strnode != null) {
			if (!TextUtils.isEmpty(strnode)) {
				strpictoken = strpictoken.replace('_', '/');
				String formats[] = StringUtils.split(strnode, ',');
				// Pictures are built only when the number of formats equals picnum and picnum is
				// positive. A mismatch leaves arrpics unset rather than building a partial list.
				if (formats.length == item.picnum && item.picnum > 0) {
					item.arrpics = new ArrayList<FeedPic>();
					for (int i = 0; i < item.picnum; i++) {
						FeedPic pic = new FeedPic();
						String strurl = picbase + strpictoken;
						// Because "." is a String, i + "." concatenates text instead of adding
						// numbers, so index 0 with format jpg appends "0.jpg".
						strurl += i + "." + formats[i];
						pic.url = strurl;
						// The thumbnail is the image URL plus "?" plus the result-level thumb
						// string, formed before the CDN rewrite. Each of the two URLs is then
						// rewritten on its own.
						strurl = strurl + "?" + thumb;
						pic.thumb = strurl;
						pic.url = CdnCheckMgr.getInstance().reseturlcdn(pic.url);
						pic.thumb = CdnCheckMgr.getInstance().reseturlcdn(pic.thumb);
						item.arrpics.add(pic);
					}
				}
			}
		} else {
			strnode = mapinfo.get("picarr");
			if (strnode != null) {
				ArrayList<String> arrpics = JsonUtils.jsonToList(strnode);
				// The same all-or-nothing rule applies: the array must hold exactly picnum paths.
				// Each path is appended to picbase, and its thumb gets the "?" query added.
				if (arrpics != null && item.picnum > 0) {
					if (arrpics.size() == item.picnum) {
						item.arrpics = new ArrayList<FeedPic>();
						// The size bound keeps get(i) inside the array, even though the equality
						// check above already ensures this.
						for (int i = 0; i < item.picnum && i < arrpics.size(); i++) {
							FeedPic pic = new FeedPic();
							String picurl = arrpics.get(i);
							pic.url = picbase + picurl;
							pic.thumb = picbase + picurl + "?" + thumb;
							pic.url = CdnCheckMgr.getInstance().reseturlcdn(pic.url);
							pic.thumb = CdnCheckMgr.getInstance().reseturlcdn(pic.thumb);
							item.arrpics.add(pic);
						}
					}
				}

			}
		}
	}
	
	
	/**
	 * Follow feed. Uses the same envelope as parseFeedJson, adds refresh and over flags, and hands
	 * the mixed-type entries to parseFollowFeedList. Returns null when the result value is not an
	 * object.
	 */
	public static FollowResponse parseFollowFeedJson(String jsondata) {
		FollowResponse op = new FollowResponse();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.equals("ok")) {
			return op;
		}
		Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
		if (mapReData == null) {
			return null;
		}
		// 是否是新数据
		String strnode = mapReData.get("refresh");
		// 1 is passed as the fallback for both flags, and any non-zero result sets the flag; for
		// example, "0" gives false and "2" gives true.
		int irefresh = StringUtils.String2Int(strnode, 1);
		op.brefresh = (irefresh != 0);
		strnode = mapReData.get("over");
		int iover = StringUtils.String2Int(strnode, 1);
		op.bover = (iover != 0);
		
		// 是否有下一页
		strnode = mapReData.get("pages");
		op.iTotalPage = StringUtils.String2Int(strnode, 1);
		// 获取图片url base
		String picbase = mapReData.get("picbase");
		// 获取缩略图要的字串
		String thumb = mapReData.get("thumb");

		strnode = mapReData.get("list");
		if (strnode != null) {
			op.feedlist = parseFollowFeedList(strnode, picbase, thumb);
		}

		return op;
	}

	/**
	 * Each entry is a wrapper: "id" is the follow record id, "type" selects the bean, and "data"
	 * holds the item as a nested JSON string. Type 0 is a feed, 1 a picture and 2 a video. Any
	 * other type, a missing type, empty data, or a parsed item whose id is 0 adds nothing.
	 */
	private static ArrayList<FollowItem> parseFollowFeedList(String jsondata,
			String picbase, String thumb) {
		ArrayList<String> list = JsonUtils.jsonToList(jsondata);
		ArrayList<FollowItem> playList = new ArrayList<FollowItem>();
		if (list == null) {
			return playList;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);			
			Map<String, String> mapinfo = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo == null) {
					continue;
			}
			String strnode = mapinfo.get("id");
			int id = 0;
			if (strnode != null) {
				id = StringUtils.String2Int(strnode, 0);
			}
			strnode = mapinfo.get("type");
			// -1 marks a missing "type", so the entry is skipped by the check below.
			int type = -1;
			if (strnode != null) {
				type = StringUtils.String2Int(strnode, 0);
			}
			String data = mapinfo.get("data");
			if (data == null) {
				data = "";
			}
			if (type != -1 && !TextUtils.isEmpty(data)) {
				Map<String, String> mapData = JsonUtils.jsonToMap(data);
				if (mapData != null) {
					FollowItem item = null;
					if (type == 0) {
						item = new TestItem2();
						parseOneFeedInfo(mapData, (TestItem2) item, picbase, thumb);
						// An item whose id is still 0 after parsing is discarded, so payloads
						// without a usable id never reach the list.
						if (((TestItem2) item).id == 0) {
							item = null;
						}
					} else if (type == 1) {
						item = new PicItem();
						// Pictures here get a null picbase, so their thumb and url are stored as
						// sent rather than prefixed.
						parseOnePicItem(null, mapData, (PicItem) item);
						if (((PicItem) item).id == 0) {
							item = null;
						}
					} else if (type == 2) {
						item = new VideoItem();
						parseOneAnimInfo(mapData, (VideoItem) item);
						if (((VideoItem) item).id == 0) {
							item = null;
						}

					}
					if (item != null) {
						// followid records the wrapper's id, which is separate from the wrapped
						// item's own id.
						item.followid = id;
						playList.add(item);
					}
				}

			}
		}
		return playList;
	}

	

	

	/**
	 * Video library list. Checks the envelope, reads pages and total, and parses each "list" entry
	 * with parseOneAnimInfo. Null is returned only when the result value is not an object.
	 */
	public static VideoResponse parseAnimJson(String jsondata) {
		VideoResponse op = new VideoResponse();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.equals("ok")) {
			return op;
		}
		Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
		if (mapReData == null) {
			return null;
		}
		// 是否有下一页
		String strnode = mapReData.get("pages");
		op.iTotalPage = StringUtils.String2Int(strnode, 1);
		// iTotalNum is set only when "total" exists, while iTotalPage above is assigned in every
		// case.
		String strtemp = mapReData.get("total");
		if (strtemp != null) {
			op.iTotalNum = StringUtils.String2Int(strtemp, 0);
		}
		strnode = mapReData.get("list");
		if (strnode != null) {
			op.videoList = parseAnimList(strnode);
		}

		return op;
	}

	/**
	 * Unlike parseFeedList, this keeps every object entry, whatever its id or type, in reply
	 * order.
	 */
	private static ArrayList<VideoItem> parseAnimList(String jsondata) {
		ArrayList<String> list = JsonUtils.jsonToList(jsondata);
		ArrayList<VideoItem> playList = new ArrayList<VideoItem>();
		if (list == null) {
			return playList;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);
			Map<String, String> mapinfo1 = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo1 == null) {
				continue;
			}
			VideoItem item = new VideoItem();
			parseOneAnimInfo(mapinfo1, item);
			playList.add(item);
		}
		return playList;
	}

	/**
	 * Shared by the video library, push payloads, follow feeds and message content. thumb and url
	 * are stored, then replaced with the result of CdnCheckMgr.reseturlcdn.
	 */
	public static void parseOneAnimInfo(Map<String, String> mapinfo,
			VideoItem item) {
		String strnode = mapinfo.get("id");
		if (strnode != null) {
			item.id = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("uid");
		if (strnode != null) {
			item.uid = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("uname");
		if (strnode != null) {
			item.uname = strnode;
		}
		strnode = mapinfo.get("upic");
		if (strnode != null) {
			item.upic = strnode;
		}
		strnode = mapinfo.get("thumb");
		if (strnode != null) {
			item.thumb = strnode;
			item.thumb = CdnCheckMgr.getInstance().reseturlcdn(item.thumb);
		}
		strnode = mapinfo.get("url");
		if (strnode != null) {
			item.url = strnode;
			item.url = CdnCheckMgr.getInstance().reseturlcdn(item.url);
		}
		strnode = mapinfo.get("des");
		if (strnode != null) {
			item.description = strnode;
		}
		strnode = mapinfo.get("pubtime");
		if (strnode != null) {
			item.pubtime = strnode;
		}
		strnode = mapinfo.get("tw");
		if (strnode != null) {
			item.thumbw = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("th");
		if (strnode != null) {
			item.thumbh = StringUtils.String2Int(strnode, 0);
		}
		// tw and th are read first so that a missing "w" or "h" falls back to the thumbnail size.
		// Example: tw 320, th 180 and no w or h give width 320 and height 180. Moving these blocks
		// above the tw/th reads would break that fallback.
		strnode = mapinfo.get("w");
		if (strnode != null) {
			item.width = StringUtils.String2Int(strnode, 0);
		} else {
			item.width = item.thumbw;
		}
		strnode = mapinfo.get("h");
		if (strnode != null) {
			item.height = StringUtils.String2Int(strnode, 0);
		} else {
			item.height = item.thumbh;
		}
		strnode = mapinfo.get("pcount");
		if (strnode != null) {
			item.playcount = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("prefer");
		if (strnode != null) {
			item.prefer = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("commentnum");
		if (strnode != null) {
			item.commentnum = StringUtils.String2Int(strnode, 0);
		}

		strnode = mapinfo.get("tagid");
		if (strnode != null) {
			item.tagid = StringUtils.String2Int(strnode, 0);
		}

		strnode = mapinfo.get("trank");
		if (strnode != null) {
			item.tagrank = StringUtils.String2Int(strnode, 0);
		}
	}

	/**
	 * Parses a different reply shape: there is no success/result envelope, paging sits under
	 * "totalpage", and entries use the short keys read by parseOneVideoInfo. An unparsable reply
	 * returns an empty response, never null.
	 */
	public static VideoResponse parseVideoJson(String jsondata) {
		VideoResponse op = new VideoResponse();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		String strnode = mapdata.get("totalpage");
		op.iTotalPage = StringUtils.String2Int(strnode, 1);
		strnode = mapdata.get("list");
		if (strnode != null) {
			op.videoList = parseVideoList(strnode);
		}
		return op;
	}

	private static ArrayList<VideoItem> parseVideoList(String jsondata) {
		ArrayList<String> list = JsonUtils.jsonToList(jsondata);
		ArrayList<VideoItem> playList = new ArrayList<VideoItem>();
		if (list == null) {
			return playList;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);
			Map<String, String> mapinfo = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo == null) {
				continue;
			}
			VideoItem item = new VideoItem();
			parseOneVideoInfo(mapinfo, item);
			playList.add(item);
		}
		return playList;
	}

	/**
	 * The keys differ from parseOneAnimInfo: "w" fills playcount rather than width, "ui" is kept
	 * as the string playid, and no URL goes through CdnCheckMgr.
	 */
	private static void parseOneVideoInfo(Map<String, String> mapinfo,
			VideoItem item) {
		String strnode = mapinfo.get("i");
		if (strnode != null) {
			item.id = StringUtils.String2Int(strnode, 0);
		}

		strnode = mapinfo.get("c");
		if (strnode != null) {
			item.thumb = strnode;
		}
		strnode = mapinfo.get("ui");
		if (strnode != null) {
			item.playid = strnode;
		}
		strnode = mapinfo.get("t");
		if (strnode != null) {
			item.name = strnode;
		}
		strnode = mapinfo.get("w");
		if (strnode != null) {
			item.playcount = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("d");
		if (strnode != null) {
			item.duration = StringUtils.String2Int(strnode, 0);
		}

	}

	/**
	 * Comic library. The success flag is lowercased before comparison, so "OK" and "ok" both pass.
	 * The result-level sectionlisturlbase is given to parseComicList for every comic.
	 */
	public static ComicLibResponse parseComicJson(String jsondata) {
		ComicLibResponse op = new ComicLibResponse();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.toLowerCase().equals("ok")) {
			return op;
		}
		Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
		if (mapReData == null) {
			return null;
		}
		// 是否有下一页
		String strnode = mapReData.get("pages");
		op.iTotalPage = StringUtils.String2Int(strnode, 1);
		strnode = mapReData.get("sectionlisturlbase");
		String sectionlisturlbase = strnode;

		strnode = mapReData.get("list");
		if (strnode != null) {
			op.funnyPicList = parseComicList(
					sectionlisturlbase, strnode);
		}

		return op;
	}

	/**
	 * Takes the same steps as parseComicJson and puts the parsed comics into the home page
	 * response's funnyPicList.
	 */
	public static HomePageResponse parseHomePageJson(String jsondata) {
		HomePageResponse op = new HomePageResponse();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.toLowerCase().equals("ok")) {
			return op;
		}
		Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
		if (mapReData == null) {
			return null;
		}
		// 是否有下一页
		String strnode = mapReData.get("pages");
		op.iTotalPage = StringUtils.String2Int(strnode, 1);
		strnode = mapReData.get("sectionlisturlbase");
		String sectionlisturlbase = strnode;

		strnode = mapReData.get("list");
		if (strnode != null) {
			op.funnyPicList = parseComicList(
					sectionlisturlbase, strnode);
		}
		JsonUtils.jsonToList(mapReData.get("toplist"));

		return op;
	}

	
	


	/**
	 * Parses the content a message points at into one FollowItem. It returns null for an
	 * unparsable reply, a flag that is missing or neither "ok" nor "fail", a result or data that
	 * is not an object, an unknown type, or an item with id 0. A "fail" flag gives a marker item,
	 * and otherwise the typed item is returned.
	 */
	public static FollowItem parseOneMessageContent(String jsondata) {
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return null;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		FollowItem item = null;
		if (strsuccess == null || !strsuccess.equals("ok")) {
			// A "fail" reply becomes a plain FollowItem with type -1, which distinguishes a
			// server-side failure from every other failure, where null is returned.
			if("fail".equals(strsuccess)){
				item = new FollowItem();
				item.type = -1;
				return item;
			}
			return item;
		}
		if (strresult != null) {
			Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
			if (mapReData == null) {
				return null;
			}

			String strnode = mapReData.get("picbase");
			String picbase = strnode;
			strnode = mapReData.get("thumb");
			String thumb = strnode;
			strnode = mapReData.get("data");
			Map<String, String> mapinfo = JsonUtils.jsonToMap(strnode);
			if(mapinfo == null){
				return null;
			}
			int itype = -1;
			// The type is read from the result level beside "data", not from inside the data
			// object. Type 3 (music) is accepted here but not in parseFollowFeedList.
			strnode = mapReData.get("type");
			if(strnode != null){
				itype = StringUtils.String2Int(strnode, 0);
			}
				if(itype == 0){
					item = new TestItem2();
					parseOneFeedInfo(mapinfo, (TestItem2) item, picbase, thumb);
					if(((TestItem2)item).id == 0){
						item = null;
					}
				}else if(itype == 1){
					item = new PicItem();
					parseOnePicItem(null, mapinfo, (PicItem) item);
					if(((PicItem)item).id == 0){
						item = null;
					}
				
				}else if(itype == 2){
					item = new VideoItem();
					parseOneAnimInfo(mapinfo, (VideoItem) item);
					if(((VideoItem)item).id == 0){
						item = null;
					}
				}else if(itype == 3){
					item = new MusicItem();
					parseOneMusicInfo(mapinfo, (MusicItem) item);
					if(((MusicItem)item).id == 0){
						item = null;
					}
				}

		}

		return item;
	}

	/**
	 * Picture library. Uses the case-insensitive success check, reads pages and total, and
	 * prepends the result-level picbase to each picture's thumb and url.
	 */
	public static PicLibResponse parsePicJson(String jsondata) {
		PicLibResponse op = new PicLibResponse();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.toLowerCase().equals("ok")) {
			return op;
		}
		Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
		if (mapReData == null) {
			return null;
		}
		// 是否有下一页
		String strnode = mapReData.get("pages");
		op.iTotalPage = StringUtils.String2Int(strnode, 1);
		strnode = mapReData.get("total");
		if(strnode != null){
			// Here 1 is passed as the fallback for total, while the video, radio and TV parsers
			// pass 0.
			op.iTotalNum = StringUtils.String2Int(strnode, 1);
		}
		// 获取图片url base
		strnode = mapReData.get("picbase");
		String picbase = strnode;

		strnode = mapReData.get("list");
		if (strnode != null) {
			op.funnyPicList = parsePicList(picbase,
					strnode);
		}

		return op;
	}

	/**
	 * Keeps every object entry in order; items are not filtered by id.
	 */
	private static ArrayList<PicItem> parsePicList(String picbase,
			String jsondata) {
		ArrayList<String> list = JsonUtils.jsonToList(jsondata);
		ArrayList<PicItem> picList = new ArrayList<PicItem>();
		if (list == null) {
			return picList;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);
			Map<String, String> mapinfo = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo == null) {
				continue;
			}
			PicItem item = new PicItem();
			parseOnePicItem(picbase, mapinfo, item);
			picList.add(item);
		}
		return picList;
	}

	public static void parseOnePicItem(String picbase,
			Map<String, String> mapinfo, PicItem item) {
		String strnode = mapinfo.get("id");
		if (strnode != null) {
			item.id = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("cid");
		if (strnode != null) {
			item.channelid = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("ctitle");
		if (strnode != null) {
			item.channelname = strnode;
		}
		// 再获取图片
		strnode = mapinfo.get("thumb");
		if (strnode != null) {
			if (picbase != null) {
				item.thumb = picbase + strnode;
			} else {
				item.thumb = strnode;
			}
			item.thumb = CdnCheckMgr.getInstance().reseturlcdn(item.thumb);
		}
		strnode = mapinfo.get("url");
		if (strnode != null) {
			if (picbase != null) {
				item.url = picbase + strnode;
			} else {
				item.url = strnode;
			}
			item.url = CdnCheckMgr.getInstance().reseturlcdn(item.url);
		}
		strnode = mapinfo.get("w");
		if (strnode != null) {
			item.width = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("h");
		if (strnode != null) {
			item.height = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("uid");
		if (strnode != null) {
			item.userid = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("userpic");
		if (strnode != null) {
			item.userpic = strnode;
		}
		strnode = mapinfo.get("user");
		if (strnode != null) {
			item.username = strnode;
		}
		strnode = mapinfo.get("pubtime");
		if (strnode != null) {
			item.uploadtime = strnode;
		}
		// "comments" holds text and is stored as usercontent, while the comment count comes from
		// "cnum" further down.
		strnode = mapinfo.get("comments");
		if (strnode != null) {
			item.usercontent = strnode;
		}
		strnode = mapinfo.get("tags");
		if (strnode != null) {
			item.tags = strnode;
		}
		strnode = mapinfo.get("prefer");
		if (strnode != null) {
			item.prefer = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("childnum");
		if (strnode != null) {
			item.childnum = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("cnum");
		if (strnode != null) {
			item.commentnum = StringUtils.String2Int(strnode, 0);
		}
	}

	/**
	 * Channel list. Here success must equal uppercase "OK" exactly, unlike most parsers in this
	 * class, which require lowercase "ok"; a lowercase reply yields the empty response. picbase
	 * and piclisturlbase from the result are passed to each channel.
	 */
	public static ChannelLibResponse parseChannelJson(String jsondata) {
		ChannelLibResponse op = new ChannelLibResponse();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.equals("OK")) {
			return op;
		}
		Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
		if (mapReData == null) {
			return null;
		}
		// 是否有下一页
		String strnode = mapReData.get("pages");
		op.iTotalPage = StringUtils.String2Int(strnode, 1);
		// 获取图片url base
		strnode = mapReData.get("picbase");
		String picbase = strnode;

		strnode = mapReData.get("piclisturlbase");
		String piclisturlbase = strnode;
		strnode = mapReData.get("list");
		if (strnode != null) {
			op.funnyPicList = parseChanelList(
					piclisturlbase, picbase, strnode);
		}

		return op;
	}
	
	
	
	/**
	 * User list. Unlike most parsers, a result that is not an object returns the empty response
	 * instead of null.
	 */
	public static UserResponse parseUserJson(String jsondata) {
		UserResponse op = new UserResponse();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.toLowerCase().equals("ok")) {
			return op;
		}
		Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
		if (mapReData == null) {
			return op;
		}
		// 是否有下一页
		String strnode = mapReData.get("pages");
		op.iTotalPage = StringUtils.String2Int(strnode, 1);
		strnode = mapReData.get("list");
		if (strnode != null) {
			op.arrList = parseUserList(strnode);
		}

		return op;
	}
	
	/**
	 * Takes the same steps and reads the same keys as parseUserJson. The VIP fields, deadline and
	 * viphide, are read for both by the shared parseUserList.
	 */
	public static UserResponse parseVipUserJson(String jsondata) {
		UserResponse op = new UserResponse();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.toLowerCase().equals("ok")) {
			return op;
		}
		Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
		if (mapReData == null) {
			return op;
		}
		// 是否有下一页
		String strnode = mapReData.get("pages");
		op.iTotalPage = StringUtils.String2Int(strnode, 1);
		strnode = mapReData.get("list");
		if (strnode != null) {
			op.arrList = parseUserList(strnode);
		}

		return op;
	}

	/**
	 * Builds one UserItem per object entry. Its id comes from "uid", and name and picture come
	 * from "name" and "pic".
	 */
	private static ArrayList<UserItem> parseUserList(String jsondata) {
		ArrayList<String> list = JsonUtils.jsonToList(jsondata);
		ArrayList<UserItem> piclist = new ArrayList<UserItem>();
		if (list == null) {
			return piclist;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);
			Map<String, String> mapinfo = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo == null) {
				continue;
			}
			UserItem item = new UserItem();
			// 得到id
			String strnode = mapinfo.get("uid");
			if (strnode != null) {
				item.id = StringUtils.String2Int(strnode, 0);
			}
			strnode = mapinfo.get("name");
			if (strnode != null) {
				item.name = strnode;
			}
			strnode = mapinfo.get("pic");
			if (strnode != null) {
				item.upic = strnode;
			}
			strnode = mapinfo.get("deadline");
			if(strnode != null){
				item.vipdeadline = strnode;
			}
			// Only the key's presence matters: any value of "viphide", even "0", sets bhidevip,
			// and this code never clears it.
			strnode = mapinfo.get("viphide");
			if (strnode != null) {
				item.bhidevip = true;
			}
			piclist.add(item);
		}
		return piclist;
	}

	private static ArrayList<PicChannelItem> parseChanelList(
			String picliseurl, String picbase, String jsondata) {
		ArrayList<String> list = JsonUtils.jsonToList(jsondata);
		ArrayList<PicChannelItem> piclist = new ArrayList<PicChannelItem>();
		if (list == null) {
			return piclist;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);
			Map<String, String> mapinfo = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo == null) {
				continue;
			}
			PicChannelItem item = new PicChannelItem();
			parseOneChanelItem(picliseurl, picbase, mapinfo, item);
			piclist.add(item);
		}
		return piclist;
	}

	/**
	 * thumb gets picbase prefixed and piclisturl gets the channel list base prefixed; neither URL
	 * goes through CdnCheckMgr.
	 */
	public static void parseOneChanelItem(String picListUrlBase,
			String picbase, Map<String, String> mapinfo, PicChannelItem item) {
		// 得到id
		String strnode = mapinfo.get("id");
		if (strnode != null) {
			item.id = StringUtils.String2Int(strnode, 0);
		}
		// 获取图片url
		strnode = mapinfo.get("thumb");
		if (strnode != null) {
			item.thumb = picbase + strnode;
		}
		strnode = mapinfo.get("piclisturl");
		if (strnode != null) {
			item.picsurl = picListUrlBase + strnode;
		}
		strnode = mapinfo.get("title");
		if (strnode != null) {
			item.name = strnode;
			// One fixed title, 其他, is stored as 未知 instead; every other title is kept as sent.
			if (item.name.equals("其他")) {
				item.name = "未知";
			}
		}
	}

	/**
	 * Each object entry becomes a ComicInfoBase through parseOneComicInfo, and entries keep their
	 * reply order.
	 */
	private static ArrayList<ComicInfoBase> parseComicList(String url,
			String jsondata) {
		ArrayList<String> list = JsonUtils.jsonToList(jsondata);
		ArrayList<ComicInfoBase> playList = new ArrayList<ComicInfoBase>();
		if (list == null) {
			return playList;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);
			Map<String, String> mapinfo1 = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo1 == null) {
				continue;
			}
			ComicInfoBase item = new ComicInfoBase();
			parseOneComicInfo(url, mapinfo1, item);
			playList.add(item);
		}
		return playList;
	}

	/**
	 * Fills an existing ComicInfoBase from a single-comic reply, where success must be exactly
	 * "OK". On any failure it returns before touching op, so the caller's object keeps its
	 * previous values.
	 */
	public static void parseComicInfo(String jsondata, ComicInfoBase op) {
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.equals("OK")) {
			return;
		}
		if (strresult != null) {
			Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
			if (mapReData == null) {
				return;
			}
			String url = "";
			parseOneComicInfo(url, mapReData, op);
		}
	}

	/**
	 * Unlike most parsers here, a missing typeid or areaid still overwrites op with a fixed
	 * default. Reparsing into a reused object therefore resets its type and area when these keys
	 * are absent.
	 */
	public static void parseOneComicInfo(String url,
			Map<String, String> mapinfo, ComicInfoBase op) {
		String strnode = mapinfo.get("typeid");
		if (strnode != null) {
			int itype = StringUtils.String2Int(strnode, 0);
			op.type = ComicDef.COMIC_TYPE.valueOf(itype);
		} else {
			op.type = ComicDef.COMIC_TYPE.COMIC_TYPE_DANMEI;
		}
		strnode = mapinfo.get("areaid");
		if (strnode != null) {
			int iarea = StringUtils.String2Int(strnode, 0);
			op.area = ComicDef.COMIC_AREA.valueOf(iarea);
		} else {
			op.area = ComicDef.COMIC_AREA.COMIC_AREA_JAPAN;
		}
		strnode = mapinfo.get("line");
		// Both "line" and "finished" count as true only when the value is greater than zero, so a
		// negative value reads as false.
		if (strnode != null) {
			int itemp = StringUtils.String2Int(strnode, 0);
			op.bLine = false;
			if (itemp > 0) {
				op.bLine = true;
			}
		}
		strnode = mapinfo.get("describe");
		if (strnode != null) {
			op.intro = strnode;
		}
		strnode = mapinfo.get("img");
		if (strnode != null) {
			op.thumbnailImg = strnode;
			op.thumbnailImg = CdnCheckMgr.getInstance().reseturlcdn(
					op.thumbnailImg);
		}
		strnode = mapinfo.get("author");
		if (strnode != null) {
			op.cartoonist = strnode;
		}
		strnode = mapinfo.get("title");
		if (strnode != null) {
			op.name = strnode;
		}
		strnode = mapinfo.get("favorite");
		if (strnode != null) {
			op.favoriteNum = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("updatetime");
		if (strnode != null) {
			op.updateTime = strnode;
		}
		strnode = mapinfo.get("nextupdatetime");
		if (strnode != null) {
			op.nextUpdateTime = strnode;
		}
		strnode = mapinfo.get("source");
		if (strnode != null) {
			op.source = strnode;
		}
		strnode = mapinfo.get("finished");
		if (strnode != null) {
			int ifinished = StringUtils.String2Int(strnode, 0);
			op.bEnd = false;
			if (ifinished > 0) {
				op.bEnd = true;
			}
		}
		strnode = mapinfo.get("watchnum");
		if (strnode != null) {
			op.watchNum = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("ranking");
		if (strnode != null) {
			op.ranking = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("id");
		if (strnode != null) {
			op.rid = strnode;
		}

		strnode = mapinfo.get("recentsection");
		if (strnode != null) {
			op.recentPart = strnode;
		}

		strnode = mapinfo.get("ver");
		if (strnode != null) {
			op.workVersion = StringUtils.String2Int(strnode, 0);
		}
		// score
		strnode = mapinfo.get("score");
		if (strnode != null) {
			// score is the one float field, parsed with String2Float and a 0.0f fallback.
			op.score = StringUtils.String2Float(strnode, 0.0f);
		}
		// scorenum
		strnode = mapinfo.get("scorenum");
		if (strnode != null) {
			op.scoreNum = StringUtils.String2Int(strnode, 0);
		}

		// The section base comes from the comic's own object, not the list reply. It defaults to
		// an empty string, so section URLs are the bare piclisturl when the key is absent.
		strnode = mapinfo.get("piclisturlbase");
		if (strnode == null) {
			strnode = "";
		}
		String piclisturlbase = strnode;

		strnode = mapinfo.get("sections");
		if (strnode != null) {
			ArrayList<String> list = JsonUtils.jsonToList(strnode);
			// An existing arrComicParts list is reused and cleared by parseComicPart, so reparsing
			// replaces sections instead of appending to them. A missing or empty sections array
			// leaves earlier sections untouched.
			if (list != null && list.size() > 0) {
				if (op.arrComicParts == null) {
					op.arrComicParts = new ArrayList<ComicPart>();
				}
				parseComicPart(piclisturlbase, list, op.arrComicParts);
			}
		}
	}

	/**
	 * index records each section's position in the reply array. Parsing stops at the first entry
	 * that is not an object but keeps the sections already added. Example: the entries [object,
	 * non-object, object] leave one part.
	 */
	private static void parseComicPart(String pictuebase,
			ArrayList<String> list, ArrayList<ComicPart> arrComicParts) {
		String strnode;
		arrComicParts.clear();
		for (int i = 0; i < list.size(); i++) {
			ComicPart part = new ComicPart();
			String itemInfo = list.get(i);
			Map<String, String> mapinfo = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo == null) {
				return;
			}
			part.index = i;
			strnode = mapinfo.get("id");
			if (strnode != null) {
				part.id = strnode;
			}
			strnode = mapinfo.get("type");
			if (strnode != null) {
				int itype = StringUtils.String2Int(strnode, 0);
				part.type = ComicPart.COMIC_PART_TYPE.valueOf(itype);
			}
			strnode = mapinfo.get("picnum");
			if (strnode != null) {
				part.pageSum = StringUtils.String2Int(strnode, 0);
			}
			strnode = mapinfo.get("title");
			if (strnode != null) {
				part.name = strnode;
			}
			strnode = mapinfo.get("piclisturl");
			if (strnode != null) {
				part.sectionurl = pictuebase + strnode;
			}
			arrComicParts.add(part);
		}
	}

	/**
	 * Comment list. Requires "ok" and a present result, fills total, pages and over, and then
	 * parses the regular and hot lists with the same per-comment parser. A non-object result
	 * returns the empty response.
	 */
	public static CommentResponse parseCommentJson(String jsondata) {
		CommentResponse op = new CommentResponse();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.equals("ok")
				|| strresult == null) {
			return op;
		}
		if (strresult != null) {
			Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
			if (mapReData == null) {
				return op;
			}
		String strnode = mapReData.get("total");
		op.iTotalNum = StringUtils.String2Int(strnode, 1);
		// 是否有下一页
		strnode = mapReData.get("pages");
		op.iTotalPage = StringUtils.String2Int(strnode, 1);
		// over
		strnode = mapReData.get("over");
		// over is stored as an int here, while the follow, message and private-message parsers
		// turn it into a boolean.
		op.over = StringUtils.String2Int(strnode, 1);

		strnode = mapReData.get("list");
		if (strnode != null) {
			op.commentList = parseCommentList(strnode);
		}
		strnode = mapReData.get("hotlist");
		if (strnode != null) {
			op.hotcommentList = parseCommentList(strnode);
		}
		}
		return op;
	}

	private static ArrayList<CommentInfo> parseCommentList(String jsondata) {
		ArrayList<String> list = JsonUtils.jsonToList(jsondata);
		ArrayList<CommentInfo> aninfoList = new ArrayList<CommentInfo>();
		if (list == null) {
			return aninfoList;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);
			Map<String, String> mapinfo = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo == null) {
				continue;
			}
			CommentInfo item = new CommentInfo();
			parseOneCommentInfo(mapinfo, item);
			aninfoList.add(item);
		}
		return aninfoList;
	}

	/**
	 * Shared by comment lists and by parseMessageList. The comment id and uid are kept as strings,
	 * while the reply's id and uid are parsed to ints.
	 */
	private static void parseOneCommentInfo(Map<String, String> mapinfo,
			CommentInfo item) {
		String strnode = mapinfo.get("id");
		if (strnode != null) {
			item.rid = strnode;
		}
		strnode = mapinfo.get("uid");
		if (strnode != null) {
			item.uid = strnode;
		}
		strnode = mapinfo.get("user");
		if (strnode != null) {
			item.username = strnode;
		}
		strnode = mapinfo.get("userpic");
		if (strnode != null) {
			item.userface = strnode;
		}
		strnode = mapinfo.get("content");
		if (strnode != null) {
			item.content = strnode;
		}
		strnode = mapinfo.get("prefer");
		if (strnode != null) {
			item.favnum = StringUtils.String2Int(strnode, 0);
		}

		strnode = mapinfo.get("pubtime");
		if (strnode != null) {
			item.commenttime = strnode;
		}

		strnode = mapinfo.get("cid");
		if (strnode != null) {
			item.cid = StringUtils.String2Int(strnode, 0);
		}

		// mention is a JSON array of user objects with the keys "i" and "n". Only users that have
		// an "i" value are added, and the list is created only when the array is non-empty.
		strnode = mapinfo.get("mention");
		if (strnode != null) {
			ArrayList<String> arr = JsonUtils.jsonToList(strnode);
			if (arr != null && arr.size() > 0) {
				item.mention = new ArrayList<UserItem>();
				for (String s : arr) {
					Map<String, String> info = JsonUtils.jsonToMap(s);
					if (info != null) {
						UserItem uitem = new UserItem();
						strnode = info.get("i");
						if (strnode != null) {
							uitem.id = StringUtils.String2Int(strnode,
									0);
							uitem.name = info.get("n");
							item.mention.add(uitem);
						}
					}
				}

			}

		}

		// The reply is parsed last, so the early return for a non-object reply still leaves every
		// earlier field set.
		strnode = mapinfo.get("reply");
		if (strnode != null) {
			Map<String, String> mapReData = JsonUtils.jsonToMap(strnode);
			if (mapReData == null) {
				return;
			}

			strnode = mapReData.get("id");
			if (strnode != null) {
				item.replyid = StringUtils.String2Int(strnode, 0);
			}
			strnode = mapReData.get("uid");
			if (strnode != null) {
				item.replyuid = StringUtils.String2Int(strnode, 0);
			}
			strnode = mapReData.get("user");
			if (strnode != null) {
				item.replyusername = strnode;
			}
			strnode = mapReData.get("content");
			if (strnode != null) {
				item.replycontent = strnode;
			}
		}

	}

	
	/**
	 * Feed comments. As in parseFeedJson, the result-level picbase and thumb are passed to each
	 * comment so that attached pictures get full URLs. Returns null when the result is not an
	 * object.
	 */
	public static CommentResponse parseFeedCommentJson(String jsondata) {
		CommentResponse op = new CommentResponse();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.equals("ok")) {
			return op;
		}
		Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
		if (mapReData == null) {
			return null;
		}
		// 是否有下一页
		String strnode = mapReData.get("pages");
		op.iTotalPage = StringUtils.String2Int(strnode, 1);
		// 获取图片url base
		String picbase = mapReData.get("picbase");
		// 获取缩略图要的字串
		String thumb = mapReData.get("thumb");

		strnode = mapReData.get("list");
		if (strnode != null) {
			op.commentList = parseFeedCommentList(strnode, picbase, thumb);
		}

		return op;
	}

	private static ArrayList<CommentInfo> parseFeedCommentList(String jsondata,
			String picbase, String thumb) {
		ArrayList<String> list = JsonUtils.jsonToList(jsondata);
		ArrayList<CommentInfo> playList = new ArrayList<CommentInfo>();
		if (list == null) {
			return playList;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);			
			Map<String, String> mapinfo = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo == null) {
					continue;
			}
			CommentInfo item = new CommentInfo();
			parseOneFeedCommentInfo(mapinfo, item, picbase, thumb);
			playList.add(item);
		}
		return playList;
	}
	
	
	/**
	 * Reads the "uname" and "upic" keys instead of "user" and "userpic". Pictures are built only
	 * from "picformats", using the same token scheme as parseOneFeedInfo, and the URLs are stored
	 * without a CdnCheckMgr rewrite.
	 */
	public static void parseOneFeedCommentInfo(Map<String, String> mapinfo,
			CommentInfo item, String picbase, String thumb) {
		String strnode = mapinfo.get("id");
		if (strnode != null) {
			item.rid = strnode;
		}
		strnode = mapinfo.get("uid");
		if (strnode != null) {
			item.uid = strnode;
		}
		strnode = mapinfo.get("uname");
		if (strnode != null) {
			item.username = strnode;
		}
		strnode = mapinfo.get("upic");
		if (strnode != null) {
			item.userface = strnode;
		}
		strnode = mapinfo.get("content");
		if (strnode != null) {
			item.content = strnode;
		}
		strnode = mapinfo.get("pubtime");
		if (strnode != null) {
			item.commenttime = strnode;
		}

		strnode = mapinfo.get("prefer");
		if (strnode != null) {
			item.favnum = StringUtils.String2Int(strnode, 0);
		}

		strnode = mapinfo.get("picnum");
		if (strnode != null) {
			item.picnum = StringUtils.String2Int(strnode, 0);
		}
		// 获取图片url base
		String strpictoken = mapinfo.get("pictoken");
		if (strpictoken == null) {
			strpictoken = "";
		}
		strnode = mapinfo.get("picformats");
		if (strnode != null) {
			if (!TextUtils.isEmpty(strnode)) {
				strpictoken = strpictoken.replace('_', '/');				
				String formats[] = StringUtils.split(strnode, ',');
				// Example: picnum 3 with picformats "jpg,gif" gives two formats, so no pictures
				// are built and arrpics stays unset.
				if (formats.length == item.picnum && item.picnum > 0) {
					item.arrpics = new ArrayList<FeedPic>();
					for (int i = 0; i < item.picnum; i++) {
						FeedPic pic = new FeedPic();
						String strurl = picbase + strpictoken;
						strurl += i + "." + formats[i];
						pic.url = strurl;
						strurl = strurl + "?" + thumb;
						pic.thumb = strurl;
						
						item.arrpics.add(pic);
					}
				}
			}
		}

		strnode = mapinfo.get("reply");
		if (strnode != null) {
			Map<String, String> mapReData = JsonUtils.jsonToMap(strnode);
			if (mapReData == null) {
				return;
			}

			strnode = mapReData.get("uid");
			if (strnode != null) {
				item.replyuid = StringUtils.String2Int(strnode, 0);
			}
			strnode = mapReData.get("user");
			if (strnode != null) {
				item.replyusername = strnode;
			}
			strnode = mapReData.get("content");
			if (strnode != null) {
				item.replycontent = strnode;
			}
		}
	}
	
	

	/**
	 * Notification list. Reads only the over flag and the list, with no page count. Returns null
	 * when the result is not an object.
	 */
	public static MessageResponse parseMessageJson(String jsondata) {
		MessageResponse op = new MessageResponse();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.equals("ok")) {
			return op;
		}
		Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
		if (mapReData == null) {
			return null;
		}
		// 是否有下一页
		String strnode = mapReData.get("over");
		int iover = StringUtils.String2Int(strnode, 1);
		op.bover = (iover != 0);
		
		strnode = mapReData.get("list");
		if (strnode != null) {
			op.msglist = parseMessageList(strnode);
		}

		return op;
	}

	/**
	 * Each entry carries a type, msgid, cid and a nested "data" comment. An entry is kept only if
	 * its type is present and below 6, its data is non-empty, and the data parses as an object.
	 * The bean is created as a CommentInfo so that parseOneCommentInfo can fill it.
	 */
	private static ArrayList<MessageInfo> parseMessageList(String jsondata) {
		ArrayList<String> list = JsonUtils.jsonToList(jsondata);
		ArrayList<MessageInfo> playList = new ArrayList<MessageInfo>();
		if (list == null) {
			return playList;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);			
			Map<String, String> mapinfo = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo == null) {
					continue;
			}
			int itype = -1;
			String strnode = mapinfo.get("type");
			if(strnode != null){
				itype = StringUtils.String2Int(strnode, 0);
			}
			String strcontent  = mapinfo.get("data");
			if(strcontent == null){
				strcontent = "";
			}
			if(itype != -1 && !TextUtils.isEmpty(strcontent)){
				MessageInfo item = new CommentInfo();
				item.type = itype;
				if(item.type < 6){
					strnode = mapinfo.get("msgid");
					if (strnode != null) {
						item.msgid = StringUtils.String2Int(strnode,0);					
					}
					strnode = mapinfo.get("cid");
					if (strnode != null) {
						item.cid = StringUtils.String2Int(strnode,0);					
					}
					// mapinfo is switched to the nested data only after msgid and cid have been
					// read from the wrapper, so this order must be kept.
					mapinfo = JsonUtils.jsonToMap(strcontent);
					if(mapinfo != null){
							parseOneCommentInfo(mapinfo, (CommentInfo) item);
							playList.add(item);
					}
				}
				
			}
		}
		return playList;
	}
	
	
	
	/**
	 * Music list. When success is "ok", reads pages, the track list and an optional "musiclist" of
	 * playlists. The "role" key is read from the top-level reply whatever the flag, so roles are
	 * filled even when the result is not used. Returns null only when the flag is "ok" and the
	 * result is not an object.
	 */
	public static MusicResponse parseMusicJson(String jsondata) {
		MusicResponse op = new MusicResponse();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess != null && strsuccess.equals("ok")) {
			Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
			if (mapReData == null) {
				return null;
			}
			// 是否有下一页
			String strnode = mapReData.get("pages");
			op.iTotalPage = StringUtils.String2Int(strnode, 1);
			strnode = mapReData.get("list");
			if (strnode != null) {
				op.videoList = parseMusicList(strnode);
			}
			strnode = mapReData.get("musiclist");
			if (strnode != null) {
				op.musiclistarr = parseMusicListLib(strnode);
			}

		}
		strresult = mapdata.get("role");
		if(strresult != null){
			op.rolelist = parseRoleList(strresult);
		}
		return op;
	}
	/**
	 * Returns null when role is not an object, but an empty list when it has no usable list. The
	 * single role-level appkey is copied onto every RoleItem.
	 */
	private static ArrayList<RoleItem> parseRoleList(String jsondata) {
		ArrayList<RoleItem> playList = new ArrayList<RoleItem>();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return null;
		}
		String strappkey = mapdata.get("appkey");
		String strlistinfo = mapdata.get("list");
		if(strlistinfo == null){
			return playList;
		}
		ArrayList<String> list = JsonUtils.jsonToList(strlistinfo);
		if(list == null){
			return playList;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);
			Map<String, String> mapinfo = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo == null) {
				continue;
			}
			RoleItem item = new RoleItem();
			item.appkey = strappkey;
			parseOneRoleInfo(mapinfo, item);
			playList.add(item);
		}
		return playList;
	}

	public static void parseOneRoleInfo(Map<String, String> mapinfo,
			RoleItem item) {
		String strnode = mapinfo.get("id");
		if (strnode != null) {
			item.rid = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("botid");
		if (strnode != null) {
			item.botid = strnode;
		}
		strnode = mapinfo.get("name");
		if (strnode != null) {
			item.strname = strnode;
		}
		strnode = mapinfo.get("cover");
		if (strnode != null) {
			item.coverurl = strnode;
		}
		strnode = mapinfo.get("bk");
		if (strnode != null) {
			item.bkurl = strnode;
		}
		strnode = mapinfo.get("des");
		if (strnode != null) {
			item.strdes = strnode;
		}

	}

	private static ArrayList<MusicItem> parseMusicList(String jsondata) {
		ArrayList<String> list = JsonUtils.jsonToList(jsondata);
		ArrayList<MusicItem> playList = new ArrayList<MusicItem>();
		if (list == null) {
			return playList;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);
			Map<String, String> mapinfo = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo == null) {
				continue;
			}
			MusicItem item = new MusicItem();
			parseOneMusicInfo(mapinfo, item);
			playList.add(item);
		}
		return playList;
	}

	/**
	 * Shared by music lists, message content, song messages and emoji items. thumb and url pass
	 * through checkcdn and then reseturlcdn, in that order. Here tw and th fill width and height
	 * directly, with no separate w/h keys.
	 */
	public static void parseOneMusicInfo(Map<String, String> mapinfo,
			MusicItem item) {
		String strnode = mapinfo.get("id");
		if (strnode != null) {
			item.id = StringUtils.String2Int(strnode, 0);
		}

		strnode = mapinfo.get("artist");
		if (strnode != null) {
			item.artist = strnode;
		}
		strnode = mapinfo.get("title");
		if (strnode != null) {
			item.name = strnode;
		}
		strnode = mapinfo.get("uid");
		if (strnode != null) {
			item.uid = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("uname");
		if (strnode != null) {
			item.uname = strnode;
		}
		strnode = mapinfo.get("upic");
		if (strnode != null) {
			item.upic = strnode;
		}
		strnode = mapinfo.get("thumb");
		if (strnode != null) {
			item.thumb = strnode;
			item.thumb = CdnCheckMgr.getInstance().checkcdn(item.thumb);
			item.thumb = CdnCheckMgr.getInstance().reseturlcdn(item.thumb);
		}
		strnode = mapinfo.get("url");
		if (strnode != null) {
			item.url = strnode;
			item.url = CdnCheckMgr.getInstance().checkcdn(item.url);
			item.url = CdnCheckMgr.getInstance().reseturlcdn(item.url);
		}
		strnode = mapinfo.get("des");
		if (strnode != null) {
			item.description = strnode;
		}
		strnode = mapinfo.get("pubtime");
		if (strnode != null) {
			item.pubtime = strnode;
		}
		strnode = mapinfo.get("tw");
		if (strnode != null) {
			item.width = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("th");
		if (strnode != null) {
			item.height = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("dur");
		if (strnode != null) {
			item.duration = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("prefer");
		if (strnode != null) {
			item.prefer = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("commentnum");
		if (strnode != null) {
			item.commentnum = StringUtils.String2Int(strnode, 0);
		}

		// The presence of "new" sets bnew, whatever its value, and this code never clears it.
		strnode = mapinfo.get("new");
		if (strnode != null) {
			item.bnew = true;
		}

		strnode = mapinfo.get("stat");
		if (strnode != null) {
			item.stat = StringUtils.String2Int(strnode, 0);
		}
	}
	
	

	/**
	 * Returns an empty LyricItem when the reply or flag is bad, an item with its initial values
	 * when the result is missing, and null when the result is not an object.
	 */
	public static LyricItem parseLyricItem(String jsondata){
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		LyricItem op = new LyricItem();
		if (mapdata == null) {
			return op;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.equals("ok")) {
			return op;
		}
		if (strresult != null) {
			Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
			if (mapReData == null) {
				return null;
			}
			
			String strnode = mapReData.get("id");
			if(strnode != null){
				op.id = StringUtils.String2Int(strnode, 0);
			}strnode = mapReData.get("uid");
			if(strnode != null){
				op.uid = StringUtils.String2Int(strnode, 0);
			}
			strnode = mapReData.get("sid");
			if(strnode != null){
				op.sid = StringUtils.String2Int(strnode, 0);
			}
			strnode = mapReData.get("uname");
			if(strnode != null){
				op.uname = strnode;
			}
			strnode = mapReData.get("content");
			if(strnode != null){
				op.strcontent = strnode;
			}
			strnode = mapReData.get("tag");
			if(strnode != null){
				op.tags = strnode;
			}

		}
		return op;
	}

	
	public static MusicListResponse parseMusicListJson(String jsondata) {
		MusicListResponse op = new MusicListResponse();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.equals("ok")) {
			return op;
		}
		Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
		if (mapReData == null) {
			return null;
		}
		// 是否有下一页
		String strnode = mapReData.get("pages");
		op.iTotalPage = StringUtils.String2Int(strnode, 1);
		strnode = mapReData.get("list");
		if (strnode != null) {
			op.dataList = parseMusicListLib(strnode);
		}

		return op;
	}
	
	
	
	/**
	 * Shared by parseMusicJson for its "musiclist" key and by parseMusicListJson for its "list"
	 * key.
	 */
	private static ArrayList<MusicList> parseMusicListLib(String jsondata) {
		ArrayList<String> list = JsonUtils.jsonToList(jsondata);
		ArrayList<MusicList> playList = new ArrayList<MusicList>();
		if (list == null) {
			return playList;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);
			Map<String, String> mapinfo = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo == null) {
				continue;
			}
			MusicList item = new MusicList();
			parseOneMusicList(mapinfo, item);
			playList.add(item);
		}
		return playList;
	}
	
	public static void parseOneMusicList(Map<String, String> mapinfo,
			MusicList item) {
		String strnode = mapinfo.get("id");
		if (strnode != null) {
			item.serverlistid = StringUtils.String2Int(strnode, 0);
		}

		strnode = mapinfo.get("num");
		if (strnode != null) {
			item.listnum = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("title");
		if (strnode != null) {
			item.title = strnode;
		}
		strnode = mapinfo.get("thumb");
		if (strnode != null) {
			item.cover = strnode;

		}
		strnode = mapinfo.get("totalplay");
		if (strnode != null) {
			// The server value is multiplied by 10 before it is stored; for example, "37" becomes
			// 370. parseMusicListInfoJson applies the same factor, so both paths agree.
			item.totalplay = StringUtils.String2Int(strnode, 0)*10;
		}
	}	
	
	
	
	/**
	 * Fills an existing MusicList: header fields come from result.info, and the tracks from
	 * result.list are appended through addall. Nothing changes when the reply does not parse, when
	 * the flag is not "ok", or when op is null.
	 */
	public static void parseMusicListInfoJson(String jsondata, MusicList op) {
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.equals("ok")) {
			return ;
		}
		if (op != null) {
			Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
			if (mapReData == null) {
				return;
			}
			String strnode = mapReData.get("pages");
			
			strnode = mapReData.get("info");
			if (strnode != null) {
				Map<String, String> mapinfo = JsonUtils.jsonToMap(strnode);
				
				strnode = mapinfo.get("uid");
				if (strnode != null) {
					int uid = StringUtils.String2Int(strnode, 0);
					op.uid = uid;
				}
				strnode = mapinfo.get("prefer");
				if (strnode != null) {
					op.prefer = StringUtils.String2Int(strnode, 0);
				}
				strnode = mapinfo.get("des");
				if (strnode != null) {
					op.des = strnode;
				}
				strnode = mapinfo.get("uname");
				if (strnode != null) {
					op.uname = strnode;
				}
				strnode = mapinfo.get("upic");
				if (strnode != null) {
					op.upic = strnode;
				}
				strnode = mapinfo.get("num");
				if (strnode != null) {
					op.listnum = StringUtils.String2Int(strnode, 0);
				}
				strnode = mapinfo.get("totalplay");
				if (strnode != null) {
					op.totalplay = StringUtils.String2Int(strnode, 0)*10;
				}
				
			}
			strnode = mapReData.get("list");
			if (strnode != null) {
				// Tracks are appended rather than replaced, so calling this again on the same list
				// adds to its current tracks.
				op.addall(parseMusicList(strnode));
			}

		}

		return;
	}

	/**
	 * Radio list. The result-level baseurl is prefixed to each station's thumb and cover, and
	 * total is read only when present.
	 */
	public static RadioLibResponse parseRadioJson(String jsondata) {
		RadioLibResponse op = new RadioLibResponse();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.equals("ok")) {
			return op;
		}
		Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
		if (mapReData == null) {
			return null;
		}
		// 是否有下一页
		String strnode = mapReData.get("pages");
		op.iTotalPage = StringUtils.String2Int(strnode, 1);
		strnode = mapReData.get("total");
		if(strnode != null){
			op.iTotalNum = StringUtils.String2Int(strnode, 0);
		}
		// 获取图片url base
		strnode = mapReData.get("baseurl");
		String baseurl = strnode;

		strnode = mapReData.get("list");
		if (strnode != null) {
			op.dataList = parseRadioList(baseurl, strnode);
		}

		return op;
	}

	private static ArrayList<RadioItem> parseRadioList(String baseurl,
			String jsondata) {
		ArrayList<String> list = JsonUtils.jsonToList(jsondata);
		ArrayList<RadioItem> dataList = new ArrayList<RadioItem>();
		if (list == null) {
			return dataList;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);
			Map<String, String> mapinfo = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo == null) {
				continue;
			}
			RadioItem item = new RadioItem();
			parseOneRadioInfo(baseurl,mapinfo, item);
			dataList.add(item);
		}
		return dataList;
	}

	public static void parseOneRadioInfo(String baseurl,
			Map<String, String> mapinfo, RadioItem item) {
		String strnode = mapinfo.get("id");
		if (strnode != null) {
			item.id = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("uid");
		if (strnode != null) {
			item.uid = StringUtils.String2Int(strnode, 0);
		}

		strnode = mapinfo.get("des");
		if (strnode != null) {
			item.des = strnode;
		}
		strnode = mapinfo.get("uname");
		if (strnode != null) {
			item.uname = strnode;
		}
		strnode = mapinfo.get("upic");
		if (strnode != null) {
			item.upic = strnode;
		}
		strnode = mapinfo.get("title");
		if (strnode != null) {
			item.title = strnode;
		}
		strnode = mapinfo.get("rank");
		if (strnode != null) {
			item.rank = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("thumb");
		if (strnode != null) {
			item.thumb = baseurl + strnode;
			item.thumb = CdnCheckMgr.getInstance().reseturlcdn(item.thumb);
		}
		// The presence of "online" sets bonline, whatever its value.
		strnode = mapinfo.get("online");
		if (strnode != null) {
			item.bonline = true;
		}
		strnode = mapinfo.get("cover");
		if (strnode != null) {
			// An empty cover is skipped, so bkimg is never set to the bare baseurl.
			if (!TextUtils.isEmpty(strnode)){
				strnode = baseurl + strnode;
				strnode = CdnCheckMgr.getInstance().reseturlcdn(strnode);
				item.bkimg = strnode;
			}
		}
	}

	public static TvLibResponse parseTVJson(String jsondata) {
		TvLibResponse op = new TvLibResponse();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.equals("ok")) {
			return op;
		}
		Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
		if (mapReData == null) {
			return null;
		}
		// 是否有下一页
		String strnode = mapReData.get("pages");
		op.iTotalPage = StringUtils.String2Int(strnode, 1);
		strnode = mapReData.get("total");
		if(strnode != null){
			op.iTotalNum = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapReData.get("list");
		if (strnode != null) {
			op.dataList = parseTVList( strnode);
		}

		return op;
	}

	private static ArrayList<TvItem> parseTVList(String jsondata) {
		ArrayList<String> list = JsonUtils.jsonToList(jsondata);
		ArrayList<TvItem> dataList = new ArrayList<TvItem>();
		if (list == null) {
			return dataList;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);
			Map<String, String> mapinfo = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo == null) {
				continue;
			}
			TvItem item = new TvItem();
			parseOneTVInfo( mapinfo, item);
			dataList.add(item);
		}
		return dataList;
	}
	
	/**
	 * thumb is used as sent and then CDN-rewritten, with no base prefix, unlike radio stations.
	 */
	public static void parseOneTVInfo(Map<String, String> mapinfo,
			TvItem item) {
		String strnode = mapinfo.get("id");
		if (strnode != null) {
			item.id = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("uid");
		if (strnode != null) {
			item.uid = StringUtils.String2Int(strnode, 0);
		}

		strnode = mapinfo.get("des");
		if (strnode != null) {
			item.des = strnode;
		}
		strnode = mapinfo.get("uname");
		if (strnode != null) {
			item.uname = strnode;
		}
		strnode = mapinfo.get("upic");
		if (strnode != null) {
			item.upic = strnode;
		}
		strnode = mapinfo.get("title");
		if (strnode != null) {
			item.title = strnode;
		}
		strnode = mapinfo.get("rank");
		if (strnode != null) {
			item.rank = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("thumb");
		if (strnode != null) {
			item.thumb = strnode;
			item.thumb = CdnCheckMgr.getInstance().reseturlcdn(item.thumb);
		}
	}

	/**
	 * Fills one chat message from a JSON string; a string that is not an object leaves item
	 * untouched. Sender details come from the nested "data" object, and the online users come from
	 * "client_list".
	 */
	public static void parseOneChatMessage(String str_content,
			ChatMessageInfo item) {
		Map<String, String> mapinfo = JsonUtils.jsonToMap(str_content);
		if(mapinfo == null){
			return;
		}
		String strnode = mapinfo.get("type");
		if (strnode != null) {
			item.strtype = strnode;
		}
		strnode = mapinfo.get("content");
		if (strnode != null) {
			item.strcontent = strnode;
		}
		strnode = mapinfo.get("time");
		if (strnode != null) {
			item.strtime = strnode;
		}
		strnode = mapinfo.get("from_client_name");
		if (strnode != null) {
			item.strname = strnode;
		}
		strnode = mapinfo.get("from_client_id");
		if (strnode != null) {
			item.strclientid = strnode;
		}
		// client_name is read after from_client_name, so when both exist, client_name is the value
		// left in strname.
		strnode = mapinfo.get("client_name");
		if (strnode != null) {
			item.strname = strnode;
		}

		strnode = mapinfo.get("data");
		if (strnode != null) {
			Map<String, String> mapData = JsonUtils.jsonToMap(strnode);
			if (mapData != null) {
				strnode = mapData.get("uid");
				if (strnode != null) {
					item.uid = StringUtils.String2Int(strnode, 0);
				}
				strnode = mapData.get("upic");
				if (strnode != null) {
					item.upic = strnode;
				}
				strnode = mapData.get("func");
				if(strnode != null){
					item.strfunc = strnode;
				}
			}
		}

		// client_list is an array of 4-element arrays: client id, name, numeric user id and
		// picture. Example: ["c1","n1","12","p.png"] gives a user with id 12. Entries of any other
		// length are skipped, and arrusers is created on the first 4-element entry even if that
		// user is then rejected.
		strnode = mapinfo.get("client_list");
		if (strnode != null) {
			ArrayList<String> arr = JsonUtils.jsonToList(strnode);
			if (arr != null) {
				for (int i = 0; i < arr.size(); i++) {
					ArrayList<String> arrNode = JsonUtils.jsonToList(arr
							.get(i));
					if (arrNode == null) {
						continue;
					}
					if (arrNode.size() != 4) {
						continue;
					}

					if (item.arrusers == null) {
						item.arrusers = new ArrayList<UserItem>();
					}
					UserItem itemUser = new UserItem();
					itemUser.chatclientid = arrNode.get(0);
					itemUser.name = arrNode.get(1);
					itemUser.id = StringUtils.String2Int(
							arrNode.get(2), 0);
					itemUser.upic = arrNode.get(3);
					// Users whose parsed id is not above 0 are left out of the list.
					if (itemUser.id > 0) {
						item.arrusers.add(itemUser);
					}
				}
			}
		}

	}

	/**
	 * Every array element yields a ChatMessageInfo, including elements that are not objects, which
	 * keep their initial values; the result has the same length as the array.
	 */
	public static ArrayList<ChatMessageInfo> parseChatMessageList(
			String jsonlist) {
		ArrayList<String> list = JsonUtils.jsonToList(jsonlist);
		ArrayList<ChatMessageInfo> dataList = new ArrayList<ChatMessageInfo>();
		if (list == null) {
			return dataList;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);
			ChatMessageInfo item = new ChatMessageInfo();
			parseOneChatMessage(itemInfo, item);
			dataList.add(item);
		}
		return dataList;
	}

	public static TvVideoResponse parseTVDataJson(String jsondata) {
		TvVideoResponse op = new TvVideoResponse();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.equals("ok")) {
			return op;
		}
		Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
		if (mapReData == null) {
			return null;
		}
		// 是否有下一页
		String strnode = mapReData.get("pages");
		// iTotalPage is set only when "pages" exists, unlike the other list parsers, which assign
		// it in every case.
		if(strnode!= null){
			op.iTotalPage = StringUtils.String2Int(strnode, 1);
		}
		
		strnode = mapReData.get("list");
		if (strnode != null) {
			op.dataList = parseTVDataList(strnode);
		}

		return op;
	}

	private static ArrayList<TvData> parseTVDataList(String jsondata) {
		ArrayList<String> list = JsonUtils.jsonToList(jsondata);
		ArrayList<TvData> dataList = new ArrayList<TvData>();
		if (list == null) {
			return dataList;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);
			Map<String, String> mapinfo = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo == null) {
				continue;
			}
			TvData item = new TvData();
			parseOneTVData(mapinfo, item);
			dataList.add(item);
		}
		return dataList;
	}

	public static void parseOneTVData(Map<String, String> mapinfo, TvData item) {
		String strnode = mapinfo.get("id");
		if (strnode != null) {
			item.id = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("des");
		if (strnode != null) {
			item.des = strnode;
		}
		strnode = mapinfo.get("url");
		if (strnode != null) {
			item.url = strnode;
		}
		strnode = mapinfo.get("dur");
		if (strnode != null) {
			item.dur = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("stat");
		if (strnode != null) {
			item.stat = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("ptime");
		if (strnode != null) {
			item.ptime = strnode;
		}
	}

	/**
	 * Reads the same 4-element client_list format as parseOneChatMessage but returns a new list.
	 * Unparsable input gives an empty list, never null.
	 */
	public static ArrayList<UserItem> parseTvClientList(String jsonlist) {
		ArrayList<UserItem> list = new ArrayList<UserItem>();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsonlist);
		if (mapdata == null) {
			return list;
		}
		String strnode = mapdata.get("client_list");
		if (strnode != null) {
			ArrayList<String> arr = JsonUtils.jsonToList(strnode);
			if (arr != null) {
				for (int i = 0; i < arr.size(); i++) {
					ArrayList<String> arrNode = JsonUtils.jsonToList(arr
							.get(i));
					if (arrNode == null) {
						continue;
					}
					if (arrNode.size() != 4) {
						continue;
					}
					UserItem itemUser = new UserItem();
					itemUser.chatclientid = arrNode.get(0);
					itemUser.name = arrNode.get(1);
					itemUser.id = StringUtils.String2Int(
							arrNode.get(2), 0);
					itemUser.upic = arrNode.get(3);
					if (itemUser.id > 0) {
						list.add(itemUser);
					}
				}
			}
		}

		return list;
	}

	public static PrivateMsgResponse parsePrivateMsgJson(String jsondata) {
		PrivateMsgResponse op = new PrivateMsgResponse();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.equals("ok")) {
			return op;
		}
		Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
		if (mapReData == null) {
			return null;
		}
		//over
		String strnode = mapReData.get("over");
		int iover = StringUtils.String2Int(strnode, 1);
		op.bover = (iover != 0);			
		// The result-level tid is passed to every message; when it parses to 0, each message keeps
		// its own tid.
		strnode = mapReData.get("tid");
		int itoid = StringUtils.String2Int(strnode, 0);
		strnode = mapReData.get("list");
		if (strnode != null) {
			op.msglist = parsePrivateMsgList(itoid,strnode);
		}

		return op;
	}

	private static ArrayList<PrivateMsgInfo> parsePrivateMsgList(int toid,
			String jsondata) {
		ArrayList<String> list = JsonUtils.jsonToList(jsondata);
		ArrayList<PrivateMsgInfo> dataList = new ArrayList<PrivateMsgInfo>();
		if (list == null) {
			return dataList;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);
			Map<String, String> mapinfo = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo == null) {
				continue;
			}
			PrivateMsgInfo item = new PrivateMsgInfo();
			parseOnePrivateMsgInfo(mapinfo, item);
			// This runs after parseOnePrivateMsgInfo, so a non-zero result-level tid overrides the
			// message's own. Example: result tid 42 and message tid 7 give toid 42; with no result
			// tid, toid stays 7.
			if(toid != 0){
				item.toid = toid;
			}
			dataList.add(item);
		}
		return dataList;
	}

	private static void parseOnePrivateMsgInfo(Map<String, String> mapinfo, PrivateMsgInfo item) {
		String strnode = mapinfo.get("id");
		if (strnode != null) {
			item.rid = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("tid");
		if (strnode != null) {
			item.toid = StringUtils.String2Int(strnode, 0);
		}
		
		strnode = mapinfo.get("fid");
		if (strnode != null) {
			item.fromid = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("friendid");
		if (strnode != null) {
			item.friendid = StringUtils.String2Int(strnode, 0);
		}
		
		strnode = mapinfo.get("fname");
		if (strnode != null) {
			item.fname = strnode;
		}
		
		strnode = mapinfo.get("fpic");
		if (strnode != null) {
			item.fpic = strnode;
		}
		
		strnode = mapinfo.get("content");
		if (strnode != null) {
			item.content = strnode;
			// a shared song is sent as this prefix followed by the song's JSON
			if(strnode.startsWith("<<konsong:<<")){
				// 12 is the length of the prefix, so substring(12) leaves only the song JSON.
				// content still holds the full string, and musicItem is created only when that
				// JSON parses as an object.
				String jsonInfo = strnode.substring(12);
				Map<String, String> mapData = JsonUtils.jsonToMap(jsonInfo);
				if(mapData != null){
					item.musicItem = new MusicItem();
					parseOneMusicInfo(mapData, item.musicItem);
				}
			}
			
		}
		
		strnode = mapinfo.get("unreadsum");
		if (strnode != null) {
			item.unreadsum = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("pubtime");
		if (strnode != null) {
			item.pubtime = strnode;
		}

	}

	/**
	 * Gift list. Uses the case-insensitive flag check, and an unparsable result returns the empty
	 * response rather than null.
	 */
	public static GiftResponse parseGiftJson(String jsondata) {
		GiftResponse op = new GiftResponse();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.toLowerCase().equals("ok")) {
			return op;
		}
		Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
		if (mapReData == null) {
			return op;
		}
		// 是否有下一页
		String strnode = mapReData.get("pages");
		op.iTotalPage = StringUtils.String2Int(strnode, 1);
		strnode = mapReData.get("list");
		if (strnode != null) {
			op.arrList = parseGiftList(strnode);
		}
		return op;
	}
	
	private static ArrayList<GiftItem> parseGiftList(String jsondata) {
		ArrayList<String> list = JsonUtils.jsonToList(jsondata);
		ArrayList<GiftItem> dataList = new ArrayList<GiftItem>();
		if (list == null) {
			return dataList;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);
			Map<String, String> mapinfo = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo == null) {
				continue;
			}
			GiftItem item = new GiftItem();
			String strnode = mapinfo.get("id");
			if(strnode != null){
				item.id = StringUtils.String2Int(strnode,0);
			}
			strnode = mapinfo.get("uid");
			if(strnode != null){
				item.uid = StringUtils.String2Int(strnode,0);
			}
			strnode = mapinfo.get("tid");
			if(strnode != null){
				item.tid = StringUtils.String2Int(strnode,0);
			}
			strnode = mapinfo.get("type");
			if(strnode != null){
				item.type = StringUtils.String2Int(strnode,0);
			}
			strnode = mapinfo.get("uname");
			if(strnode != null){
				item.uname = strnode;
			}
			strnode = mapinfo.get("upic");
			if(strnode != null){
				item.upic = strnode;
			}
			strnode = mapinfo.get("gname");
			if(strnode != null){
				item.giftname = strnode;
			}
			strnode = mapinfo.get("count");
			if(strnode != null){
				item.giftcount = StringUtils.String2Int(strnode,0);
			}
			strnode = mapinfo.get("gtime");
			if(strnode != null){
				item.gifttime = strnode;
			}
			dataList.add(item);  
		}
		return dataList;
	}
	
	/**
	 * Returns null for every failure and when "list" is missing, but an empty list when "list" is
	 * present and not an array.
	 */
	public static ArrayList<GiftUser> parseGiftUserJson(String jsondata) {
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return null;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.toLowerCase().equals("ok")) {
			return null;
		}
		Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
		if (mapReData == null) {
			return null;
		}
		String strnode = mapReData.get("list");
		if (strnode != null) {
			return parseGiftUser(strnode);
		}
		return null;
	}
	
	
	/**
	 * Builds one GiftUser per object entry, with its id from "uid" and its gift total from
	 * "total".
	 */
	private static ArrayList<GiftUser> parseGiftUser(String jsondata) {
		ArrayList<String> list = JsonUtils.jsonToList(jsondata);
		ArrayList<GiftUser> dataList = new ArrayList<GiftUser>();
		if (list == null) {
			return dataList;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);
			Map<String, String> mapinfo = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo == null) {
				continue;
			}
			GiftUser item = new GiftUser();
			String strnode = mapinfo.get("uid");
			if(strnode != null){
				item.id = StringUtils.String2Int(strnode,0);
			}
			strnode = mapinfo.get("total");
			if(strnode != null){
				item.gifttotal = StringUtils.String2Int(strnode,0);
			}
			
			strnode = mapinfo.get("uname");
			if(strnode != null){
				item.name = strnode;
			}
			strnode = mapinfo.get("upic");
			if(strnode != null){
				item.upic = strnode;
			}
			dataList.add(item);  
		}
		return dataList;
	}
	
	
	/**
	 * Emoji list. Returns an empty response when the reply or flag is bad, and null when the
	 * result is not an object.
	 */
	public static EmoListResponse parseEmoListJson(String jsondata) {
		EmoListResponse op = new EmoListResponse();
		Map<String, String> mapdata = JsonUtils.jsonToMap(jsondata);
		if (mapdata == null) {
			return op;
		}
		String strsuccess = mapdata.get("success");
		String strresult = mapdata.get("result");
		if (strsuccess == null || !strsuccess.equals("ok")) {
			return op;
		}
		Map<String, String> mapReData = JsonUtils.jsonToMap(strresult);
		if (mapReData == null) {
			return null;
		}
		// 是否有下一页
		String strnode = mapReData.get("pages");
		op.iTotalPage = StringUtils.String2Int(strnode, 1);
		strnode = mapReData.get("list");
		if (strnode != null) {
			op.dataList = parseEmoListLib(strnode);
		}

		return op;
	}
	
	
	private static ArrayList<EmoItem> parseEmoListLib(String jsondata) {
		ArrayList<String> list = JsonUtils.jsonToList(jsondata);
		ArrayList<EmoItem> playList = new ArrayList<EmoItem>();
		if (list == null) {
			return playList;
		}
		for (int i = 0; i < list.size(); i++) {
			String itemInfo = list.get(i);
			Map<String, String> mapinfo = JsonUtils.jsonToMap(itemInfo);
			if (mapinfo == null) {
				continue;
			}
			EmoItem item = new EmoItem();
			parseOneEmoInfo(mapinfo, item);
			playList.add(item);
		}
		return playList;
	}

	
	
	/**
	 * Overload for a raw JSON string; a string that is not an object leaves item unchanged.
	 */
	public static void parseOneEmoInfo(String itemInfo, EmoItem item) {
		Map<String, String> mapinfo = JsonUtils.jsonToMap(itemInfo);
		if (mapinfo == null) {
			return;
		}

		parseOneEmoInfo(mapinfo, item);
	}
	
	
	/**
	 * thumb passes through checkcdn and then reseturlcdn, as music items do. A nested "music"
	 * object is parsed into a new MusicItem through parseOneMusicInfo.
	 */
	public static void parseOneEmoInfo(Map<String, String> mapinfo,
			 EmoItem item) {
		String strnode = mapinfo.get("id");
		if (strnode != null) {
			item.id = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("uid");
		if (strnode != null) {
			item.uid = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("uname");
		if (strnode != null) {
			item.uname = strnode;
		}
		strnode = mapinfo.get("upic");
		if (strnode != null) {
			item.upic = strnode;
		}
		strnode = mapinfo.get("thumb");
		if (strnode != null) {
			item.thumb = strnode;
			item.thumb = CdnCheckMgr.getInstance().checkcdn(item.thumb);
			item.thumb = CdnCheckMgr.getInstance().reseturlcdn(item.thumb);
		}
		strnode = mapinfo.get("des");
		if (strnode != null) {
			item.des = strnode;
		}
		strnode = mapinfo.get("title");
		if (strnode != null) {
			item.title = strnode;
		}
		strnode = mapinfo.get("pubtime");
		if (strnode != null) {
			item.pubtime = strnode;
		}

		strnode = mapinfo.get("prefer");
		if (strnode != null) {
			item.prefer = StringUtils.String2Int(strnode, 0);
		}
		strnode = mapinfo.get("commentnum");
		if (strnode != null) {
			item.commentnum = StringUtils.String2Int(strnode, 0);
			
		}
		
		strnode = mapinfo.get("music");		
		if(strnode != null){
			Map<String, String> mapData = JsonUtils.jsonToMap(strnode);
			item.musicItem = new MusicItem();
			parseOneMusicInfo(mapData, item.musicItem);
		}
		
		
		
		// preurl defaults to an empty string, so a missing prefix leaves each picture url as sent.
		String preurl = mapinfo.get("preurl");
		if(preurl == null){
			preurl = "";
		}
		// Each entry of "pics" is an object whose url gets preurl prefixed. Each FileItem is an
		// inner instance created from this item and appended to item.arrPics, and an entry without
		// a url is still appended with url unset.
		strnode = mapinfo.get("pics");
		if (strnode != null) {
			ArrayList<String> arrpics = JsonUtils
					.jsonToList(strnode);
			for (String s : arrpics) {
				EmoItem.FileItem fileItem = item.new FileItem();
				Map<String, String> mapFileInfo = JsonUtils
						.jsonToMap(s);
				strnode = mapFileInfo.get("url");
				if (strnode != null) {
					fileItem.url = preurl + strnode;
				}

				item.arrPics.add(fileItem);
			}

		}
		
	}
	
	
	
}
