/*
 * TextView that cycles through a list of lines. A KwTimer calls next after each INTERVAL
 * milliseconds, and next advances the index and slides the new line up from below. Pause leaves
 * the timer running but makes next skip; stopMarquee and detaching from the window stop the timer.
 */
package com.zenbedor.base.uilib;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.zenbedor.base.utils.KwTimer;

import java.util.ArrayList;
import java.util.List;

/**
 * One line at a time out of a list, each new line sliding up from below every few seconds. A
 * paused marquee keeps its line until resume.
 */
public class MarqueeView extends TextView {
	private static final int INTERVAL = 3000;

	private List<String> m_content = new ArrayList<String>();
	private int m_index = 0;
	private boolean m_bMarquee = false;
	private boolean m_bPause = false;
	private KwTimer m_timer;

	public MarqueeView(Context context) {
		super(context);
		init();
	}

	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public void setContent(List<String> content) {
		// The list is kept as given, not copied, so later changes to it show up on the next step;
		// the index is kept while it is still valid.
		m_content = content == null ? new ArrayList<String>() : content;
		if (m_index >= m_content.size()) {
			m_index = 0;
		}
		setText(m_content.isEmpty() ? "" : m_content.get(m_index));
	}

	public boolean isMarquee() {
		return m_bMarquee;
	}

	public void startMarquee() {
		m_bMarquee = true;
		m_bPause = false;
		if (m_timer == null) {
			m_timer = new KwTimer(new KwTimer.Listener() {
				@Override
				public void onTimer(KwTimer timer) {
					next();
				}
			});
		}
		m_timer.start(INTERVAL);
	}

	public void stopMarquee() {
		m_bMarquee = false;
		if (m_timer != null) {
			m_timer.stop();
		}
	}

	public void pause() {
		m_bPause = true;
	}

	public void resume() {
		m_bPause = false;
	}

	private void next() {
		// With fewer than two lines the text stays as it is, so a single line never animates.
		if (m_bPause || m_content.size() < 2) {
			return;
		}
		// Wraps around: with three lines, index 2 moves to 0.
		m_index = (m_index + 1) % m_content.size();
		setText(m_content.get(m_index));
		// The new line starts one view height lower and moves into place over 300 ms.
		TranslateAnimation anim = new TranslateAnimation(0, 0, getHeight(), 0);
		anim.setDuration(300);
		startAnimation(anim);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopMarquee();
	}
}
