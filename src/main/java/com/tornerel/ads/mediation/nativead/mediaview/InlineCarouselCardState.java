package com.tornerel.ads.mediation.nativead.mediaview;

/**
 * The state of one AppLovin native ad card, kept by its media view: whether its video has started.
 */
public class InlineCarouselCardState {
    private boolean mVideoStarted;

    public boolean isVideoStarted() {
        return mVideoStarted;
    }

    public void setVideoStarted(boolean videoStarted) {
        mVideoStarted = videoStarted;
    }
}
