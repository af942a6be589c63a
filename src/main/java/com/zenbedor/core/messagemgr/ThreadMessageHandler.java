package com.zenbedor.core.messagemgr;

import android.os.Handler;

// 工作线程的消息Handler（目前只作为字段类型出现）
public class ThreadMessageHandler extends Handler {
}
