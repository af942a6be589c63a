/*
 * Channel keys for MessageManager notifications; NetworkStateUtil and SDCardUtils, for instance,
 * both post their state changes through OBSERVER_APP.
 */
package com.zenbedor.core.messagemgr;

// 每种消息对应一类观察者接口
public enum MessageID {
	OBSERVER_APP,		// IAppObserver
	OBSERVER_LIST,		// IListObserver
	OBSERVER_MUSIC,		// IMusicObserver
	OBSERVER_USERMGR,	// IUserMgrObserver
	OBSERVER_NEWTAG,	// INewTagObserver
	OBSERVER_EMOMUSIC,	// IEmoMusicObserver
	OBSERVER_REPORT,	// IReportObserver
	OBSERVER_CONF,		// IConfigMgrObserver
	OBSERVER_VIDEO		// IVideoObserver
}
