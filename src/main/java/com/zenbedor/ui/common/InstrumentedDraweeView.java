/*
 * A SimpleDraweeView whose ControllerListener times each image load in uptime milliseconds. The
 * clock runs from submit until the final image, a failure or a release, and the result goes to a
 * PerfListener set by initInstrumentation. m_bFinished makes each submitted load report at most
 * one outcome.
 */
package com.zenbedor.ui.common;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.SystemClock;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Fresco drawee that reports each load of its image to a PerfListener. ConfigConstants attaches
 * getListener() to the controllers it builds for this view.
 */
public class InstrumentedDraweeView extends SimpleDraweeView {
	/**
	 * Null until initInstrumentation; every report is skipped while it is null.
	 */
	private PerfListener m_perfListener;
	/**
	 * Uptime of the last submit; all durations are measured from it.
	 */
	private long m_startTime;
	/**
	 * Starts true, so a callback before any submit reports nothing.
	 */
	private boolean m_bFinished = true;

	private final ControllerListener<ImageInfo> m_listener = new BaseControllerListener<ImageInfo>() {
		@Override
		public void onSubmit(String id, Object callerContext) {
			// uptimeMillis is monotonic, so clock changes do not skew durations.
			m_startTime = SystemClock.uptimeMillis();
			m_bFinished = false;
			if (m_perfListener != null)
				m_perfListener.reportStart();
		}

		@Override
		public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
			if (!m_bFinished && m_perfListener != null)
				m_perfListener.reportSuccess(SystemClock.uptimeMillis() - m_startTime);
			// Set after reporting, so a later failure or release of the same load is not counted
			// again; e.g. a load submitted at 1000 and set at 1250 reports 250 once.
			m_bFinished = true;
		}

		@Override
		public void onFailure(String id, Throwable throwable) {
			if (!m_bFinished && m_perfListener != null)
				m_perfListener.reportFailure(SystemClock.uptimeMillis() - m_startTime);
			m_bFinished = true;
		}

		@Override
		public void onRelease(String id) {
			// A release while the image is still loading counts as a cancellation.
			if (!m_bFinished && m_perfListener != null)
				m_perfListener.reportCancellation(SystemClock.uptimeMillis() - m_startTime);
			m_bFinished = true;
		}
	};

	public InstrumentedDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
		super(context, hierarchy);
	}

	public InstrumentedDraweeView(Context context) {
		super(context);
	}

	// The url is the one the coming controller loads; the listener counts that load.
	public void initInstrumentation(String url, PerfListener perfListener) {
		// Must be set before the controller submits; a start that comes earlier goes unreported.
		m_perfListener = perfListener;
	}

	/**
	 * The same listener serves for the whole life of the view; ConfigConstants attaches it to
	 * every controller built for this view.
	 */
	public ControllerListener<ImageInfo> getListener() {
		return m_listener;
	}
}
