/*
 * Provides a FeedAnalyzerInterface thread whose processFrame ignores each frame.
 */
package com.pelrivo.regional.listener;

public class BSENewFrameProcessor extends Thread implements FeedAnalyzerInterface {

    public BSENewFrameProcessor() {
        super();
    }

    public void processFrame(String sFrame) {
    }


}
