// A stand-in for MoPub's MoPubRewardedVideos, used by helper/MoPubHelper and
// rewardedvideo/MoPubRewardedVideo, not the vendor SDK.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Rewarded videos by ad unit id; every event is posted to the main looper and carries id back.
 * Load: an empty id or one starting with "nofill" fails with NO_FILL, any other id loads.
 * Show of a loaded id: started, clicked (only if id contains "click"), completed with
 * Set{id} and reward ("Reward " + id, id.length(); unsuccessful, "" and 0 if id starts with
 * "noreward"), then closed; the id must then be loaded again. Show without a loaded ad:
 * playback error NO_FILL.
 */
public class MoPubRewardedVideos {
    private static final Set<String> sLoaded = Collections.synchronizedSet(new HashSet<String>());
    private static volatile MoPubRewardedVideoListener sListener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        sListener = listener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        post(new Runnable() {
            @Override
            public void run() {
                boolean fill = !TextUtils.isEmpty(adUnitId) && !adUnitId.startsWith("nofill");
                if (fill) {
                    sLoaded.add(adUnitId);
                }
                MoPubRewardedVideoListener l = sListener;
                if (l == null) {
                    return;
                }
                if (fill) {
                    l.onRewardedVideoLoadSuccess(adUnitId);
                } else {
                    l.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return sLoaded.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        final boolean loaded = sLoaded.remove(adUnitId);
        post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoListener l = sListener;
                if (l == null) {
                    return;
                }
                if (!loaded) {
                    l.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.NO_FILL);
                    return;
                }
                l.onRewardedVideoStarted(adUnitId);
                if (adUnitId.contains("click")) {
                    l.onRewardedVideoClicked(adUnitId);
                }
                boolean rewarded = !adUnitId.startsWith("noreward");
                l.onRewardedVideoCompleted(Collections.singleton(adUnitId), rewarded
                        ? new MoPubReward(true, "Reward " + adUnitId, adUnitId.length())
                        : new MoPubReward(false, "", 0));
                l.onRewardedVideoClosed(adUnitId);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
