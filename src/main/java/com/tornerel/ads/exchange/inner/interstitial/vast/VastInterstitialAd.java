/*
 * Loads and shows a VAST video interstitial. load fetches a JSON body whose html_string carries
 * VAST markup. loadVast reuses a VastAdInfo cached under that markup, or parses and validates a
 * new one, then caches it and downloads the media file; the ad counts as loaded only when that
 * download succeeds. show registers a listener with AdCallbackManager under the markup and starts
 * VastActivity, forwarding shown, clicked and closed events to the ExchangeAdListener. Every
 * listener call is posted to the main looper.
 */
package com.tornerel.ads.exchange.inner.interstitial.vast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tornerel.ads.exchange.ExchangeAdError;
import com.tornerel.ads.exchange.ExchangeAdListener;
import com.tornerel.ads.exchange.ExchangeRewardedVideoAd;
import com.tornerel.ads.exchange.ExchangeRewardedVideoAdListener;
import com.tornerel.ads.exchange.http.HttpRequester;
import com.tornerel.ads.exchange.network.request.AdRequestBuilder;
import com.tornerel.ads.exchange.util.ExchangeLogUtil;
import com.tornerel.ads.exchange.error.AdErrorFactory;
import com.tornerel.ads.exchange.inner.vast.VastActivity;
import com.tornerel.ads.exchange.inner.vast.cache.VideoCacher;
import com.tornerel.ads.exchange.inner.vast.VastAdInfo;
import com.tornerel.ads.exchange.inner.vast.VastCache;
import com.tornerel.ads.exchange.inner.vast.AdCallbackManager;
import com.tornerel.ads.exchange.inner.vast.model.VAST;
import com.tornerel.ads.exchange.inner.vast.parser.VastParser;

import org.json.JSONObject;

public class VastInterstitialAd {

    private final String tag = "VastInterstitialAd";
    private Context context;
    private float visibleRatio;
    private Handler handler;
    /**
     * Markup of the latest successful response. It is the key for VastCache, the callback
     * registration and the activity, so all three stay in step.
     */
    private String adMarkup;
    private ExchangeAdListener adListener;
    private ExchangeRewardedVideoAdListener vastListener;
    private boolean destroyed;
    private boolean loading;
    private boolean loaded;
    /**
     * True from show until the player reports closed, which blocks a second show in between.
     */
    private boolean showing;

    public VastInterstitialAd(Context context) {
        this.context = context.getApplicationContext();
        this.visibleRatio = 0.05F;
        handler = new Handler(Looper.getMainLooper());
    }

    public void setVisibleRatio(float visibleRatio) {
        this.visibleRatio = visibleRatio;
    }

    public void setAdListener(ExchangeAdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (showing) {
            return;
        }
        if (loaded) {
            showing = true;
            // Forwards the VAST player's callbacks to the interstitial listener
            if (vastListener == null) {
                vastListener = new ExchangeRewardedVideoAdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onVideoStart() {

                    }

                    @Override
                    public void onVideoCompleted() {

                    }

                    @Override
                    public void onRewarded(ExchangeRewardedVideoAd.RewardItem rewardItem) {

                    }

                    @Override
                    public void onAdFailedToLoad(ExchangeAdError exchangeAdError) {

                    }

                    @Override
                    public void onAdShown() {
                        notifyAdShown();
                    }

                    @Override
                    public void onAdClicked() {
                        notifyAdClicked();
                    }

                    @Override
                    public void onAdClosed() {
                        // Clearing loaded means a loaded ad is shown once; a new load is needed
                        // before show does anything again.
                        showing = false;
                        loaded = false;
                        notifyAdClosed();

                        // Unregisters under the current adMarkup, the same key used when the
                        // listener was registered in show.
                        AdCallbackManager.getInstance().unregisterListener(adMarkup);
                    }
                };
            }

            // Registered before the activity starts, keyed by the same markup string that is
            // passed to VastActivity.
            AdCallbackManager.getInstance().registerListener(adMarkup, vastListener);
            VastActivity.start(context, adMarkup, true);

        }
    }

    public void load() {
        // Calls made while loading, after destroy, or while an unshown ad is ready are ignored
        // without any callback.
        if (loading || destroyed || loaded) {
            return;
        }
        loading = true;
        loaded = false;
        requestAd();
    }

    private void requestAd() {
        try {
            String requestString = AdRequestBuilder.buildUrl(context, 320, 480, visibleRatio);
            ExchangeLogUtil.log(tag, "request is " + requestString);
            fetchAdMarkup(requestString);
        } catch (Exception | Error e) {
            e.printStackTrace();
            // This class's notifyFailedToLoad leaves the flags alone, so each failure path clears
            // loading itself.
            loading = false;
            notifyFailedToLoad(ExchangeAdError.internalError("RequestImpl Exception"));
        }
    }

    private void notifyFailedToLoad(ExchangeAdError error) {
        if (adListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdFailedToLoad(error);
                }
            });
        }
    }

    private void notifyAdLoaded() {
        if (adListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdLoaded();
                }
            });
        }
    }

    private void notifyAdShown() {
        if (adListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdShown();
                }
            });
        }
    }

    private void notifyAdClicked() {
        if (adListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdClicked();
                }
            });
        }
    }

    private void notifyAdClosed() {
        if (adListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdClosed();
                }
            });
        }
    }

    private void fetchAdMarkup(String requestString) {
        HttpRequester.request(requestString, AdRequestBuilder.getHeaders(), new HttpRequester.HttpCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    adMarkup = jsonObject.optString("html_string");
                    if (!TextUtils.isEmpty(adMarkup)) {
                        // loading stays true here until loadVast fails or the video download
                        // reports back.
                        loadVast(adMarkup);
                    } else {
                        notifyFailedToLoad(AdErrorFactory.fromCode(204));
                        loading = false;
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    notifyFailedToLoad(ExchangeAdError.internalError("Parse Http Result Exception"));
                    loading = false;
                    loaded = false;
                }
            }

            @Override
            public void onFail(int errorCode) {
                notifyFailedToLoad(AdErrorFactory.fromCode(errorCode));
                loading = false;
                loaded = false;
            }
        });
    }

    private void loadVast(String adMarkup) {
        // On a cache hit, parsing is skipped and the VastAdInfo built by an earlier load of the
        // same markup is reused.
        VastAdInfo vastAdInfo = VastCache.getInstance().get(adMarkup);
        if (vastAdInfo == null) {
            VAST vast = VastParser.parse(adMarkup);
            // Markup that fails to parse or isn't valid leaves vastAdInfo null, which falls
            // through to the failure branch.
            if (vast != null && vast.isValid()) {
                vastAdInfo = VastAdInfo.create(context, vast);
            }
        }

        if (vastAdInfo != null) {
            VastCache.getInstance().put(adMarkup, vastAdInfo);

            // The ad counts as loaded only once its video is downloaded
            VideoCacher.cache(context, vastAdInfo.getMediaFile().getValue(), new VideoCacher.CacheCallback() {
                @Override
                public void onComplete(boolean isSuccess) {
                    // On success, loaded is set before the notification is posted, so isLoaded is
                    // already true when onAdLoaded runs.
                    if (isSuccess) {
                        loaded = true;
                        notifyAdLoaded();
                    } else {
                        loaded = false;
                        notifyFailedToLoad(ExchangeAdError.internalError("Video Download Failed"));
                    }
                    // Cleared in both outcomes, after loaded is settled, so a failed download
                    // allows an immediate retry.
                    loading = false;
                }
            });
        } else {
            loading = false;
            loaded = false;
            notifyFailedToLoad(ExchangeAdError.internalError("VAST is Null"));
        }
    }


    /**
     * Only blocks later loads; a download or request already under way still finishes and notifies
     * the listener.
     */
    public void destroy() {
        destroyed = true;
    }
}
