/*
 * Keeps running totals of image requests by outcome. Only finished requests (success, failure or
 * cancellation) add their wait time, and the average divides that sum by how many have finished.
 */
package com.zenbedor.ui.common;

/**
 * Counts the image loads of the InstrumentedDraweeViews it is given to, with their total time.
 */
public class PerfListener {
	/**
	 * Kept apart from the others: a request still in flight is counted here but takes no part in
	 * the average.
	 */
	private long m_startedRequests;
	private long m_successfulRequests;
	private long m_failedRequests;
	private long m_cancelledRequests;
	private long m_sumOfWaitTime;

	public void reportStart() {
		m_startedRequests++;
	}

	public void reportSuccess(long waitTime) {
		m_successfulRequests++;
		m_sumOfWaitTime += waitTime;
	}

	public void reportFailure(long waitTime) {
		m_failedRequests++;
		m_sumOfWaitTime += waitTime;
	}

	public void reportCancellation(long waitTime) {
		m_cancelledRequests++;
		m_sumOfWaitTime += waitTime;
	}

	public long getAverageWaitTime() {
		long finished = m_successfulRequests + m_failedRequests + m_cancelledRequests;
		// Uses integer division. For example, waits of 100, 250 and 0 over three finished requests
		// give 116. With nothing finished it returns 0 instead of dividing by zero.
		return finished == 0 ? 0 : m_sumOfWaitTime / finished;
	}
}
