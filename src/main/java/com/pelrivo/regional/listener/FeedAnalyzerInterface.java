package com.pelrivo.regional.listener;

/**
 * Interface for exchange frame processors
 *
 */
public interface FeedAnalyzerInterface {
	/**
	 * Called on the FeedAnalyzer thread, once per frame popped from the queue.
	 */
	public void processFrame(String sFrame);

}
