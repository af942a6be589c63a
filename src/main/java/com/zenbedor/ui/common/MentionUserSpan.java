/*
 * Makes a run of text act as a link to one user. Tapping it passes the stored UserItem to the
 * listener, and the span is drawn in a fixed colour with no underline.
 */
package com.zenbedor.ui.common;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenbedor.base.bean.UserItem;

/**
 * Clickable "@name" in a comment. A tap hands the mentioned user to the listener.
 */
public class MentionUserSpan extends ClickableSpan {

	public interface OnUserClickListener {
		void onUserClick(UserItem item);
	}

	private final UserItem m_user;
	private final OnUserClickListener m_listener;

	public MentionUserSpan(UserItem user, OnUserClickListener listener) {
		m_user = user;
		m_listener = listener;
	}

	@Override
	public void onClick(View widget) {
		// A span built with a null listener still looks like a link, but tapping it does nothing.
		if (m_listener != null) {
			m_listener.onUserClick(m_user);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(0xFF1D3564);
		ds.setUnderlineText(false);
	}
}
