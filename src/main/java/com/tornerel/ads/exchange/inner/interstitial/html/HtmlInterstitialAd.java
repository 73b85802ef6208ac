/*
 * Loads and shows an HTML interstitial. load rejects overlapping or repeated loads, builds a
 * request URL with the visible ratio, and fetches it. A JSON body with a non-empty html_string is
 * rendered on the main thread into an HtmlAdView, cached under the markup, and marked loaded. show
 * then starts InterstitialActivity with that markup. Every listener callback is posted to the main
 * looper, and the view's close callback clears loaded so another load can run.
 */
package com.tornerel.ads.exchange.inner.interstitial.html;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.tornerel.ads.exchange.ExchangeAdError;
import com.tornerel.ads.exchange.ExchangeAdListener;
import com.tornerel.ads.exchange.error.AdErrorFactory;
import com.tornerel.ads.exchange.http.HttpRequester;
import com.tornerel.ads.exchange.network.request.AdRequestBuilder;
import com.tornerel.ads.exchange.util.ExchangeLogUtil;
import com.tornerel.ads.exchange.inner.AdType;

import org.json.JSONObject;

public class HtmlInterstitialAd {

    private final String tag = "HtmlInterstitialAd";
    private Context context;
    private float visibleRatio;
    private Handler handler;
    private String markup;
    private ExchangeAdListener adListener;
    private boolean destroyed;
    private boolean loading;
    private boolean loaded;

    public HtmlInterstitialAd(Context context) {
        // Holding the application context keeps this object from retaining a caller's activity.
        this.context = context.getApplicationContext();
        // Default share of the ad that is sent with the request; setVisibleRatio replaces it
        // before load.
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

    /**
     * Does nothing until a load succeeds. loaded stays true until the view reports closed, so
     * before then show can start the activity again.
     */
    public void show() {
        if (loaded) {
            InterstitialActivity.start(context, markup, AdType.UNDEFINED);
        }
    }

    public void load() {
        // A call made while loading, after a successful load that hasn't closed yet, or after
        // destroy is ignored without any callback.
        if (loading || loaded || destroyed) {
            return;
        }
        this.loading = true;
        this.loaded = false;
        requestAd();
    }

    /**
     * Only blocks later loads; a request already in flight still completes and still notifies the
     * listener.
     */
    public void destroy() {
        this.destroyed = true;
    }

    private void requestAd() {
        try {
            String requestString = AdRequestBuilder.buildUrl(context, 320, 480, visibleRatio);
            ExchangeLogUtil.log(tag, "request is " + requestString);
            fetchAdMarkup(requestString);
        } catch (Exception | Error e) {
            e.printStackTrace();
            // A failure while building the request ends the load like any other failure, clearing
            // loading through notifyFailedToLoad.
            notifyFailedToLoad(ExchangeAdError.internalError("RequestImpl Exception"));
        }
    }

    private void notifyFailedToLoad(ExchangeAdError error) {
        // loading is cleared before the post, so load can be called again from inside
        // onAdFailedToLoad.
        loading = false;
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
                    markup = jsonObject.optString("html_string");
                    // A body without markup counts as a load failure, not a parse exception.
                    if (!TextUtils.isEmpty(markup)) {
                        showHtml(markup);
                    } else {
                        notifyFailedToLoad(AdErrorFactory.fromCode(204));
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    notifyFailedToLoad(ExchangeAdError.internalError("Parse Http Result Exception"));
                }
                // Failures clear loading in notifyFailedToLoad; with markup it is cleared only in the
                // posted showHtml task, as loaded is set.
            }

            @Override
            public void onFail(int errorCode) {
                notifyFailedToLoad(AdErrorFactory.fromCode(errorCode));
            }

        });
    }

    /**
     * The whole task runs on the main thread, so loaded and loading change together there before
     * onAdLoaded is posted.
     */
    private void showHtml(String markup) {
        // The WebView must be created on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ExchangeLogUtil.log(tag, "create WebView");
                HtmlAdView adView = new HtmlAdView(context);

                adView.setAdClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyAdClicked();
                        ExchangeLogUtil.log(tag, "onClick");
                    }
                });

                adView.setAdShownListener(new HtmlAdView.AdShownListener() {
                    @Override
                    public void onShown() {
                        notifyAdShown();
                        ExchangeLogUtil.log(tag, "onShown");
                    }

                    @Override
                    public void onClosed() {
                        // Clearing loaded makes show a no-op and lets load run again.
                        loaded = false;
                        notifyAdClosed();
                        ExchangeLogUtil.log(tag, "onClose");
                    }
                });

                // The view is stored under the same markup string that show later passes to
                // InterstitialActivity.
                HtmlAdCache.getInstance().put(markup, adView);
                adView.loadMarkup(markup);
                loaded = true;
                loading = false;
                // notifyAdLoaded posts again, so the listener runs after this task finishes, still
                // on the main thread.
                notifyAdLoaded();
            }
        });
    }
}
