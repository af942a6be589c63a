/*
 * Callback reporting which contact ids got the ringtone and which failed; either list may be null.
 */
package com.soldaren.core.ringtone;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * 描述： 设置联系人完成回调
 */
public interface ContactsCallback extends Callback {

    void onSuccessContacts(@Nullable List<String> successIds, @Nullable List<String> failedIds);
}
