/*
 * Displays ad markup in a WebView with JavaScript on and turns every navigation the page starts
 * into an ad click. The listener hears the click first, then UrlHandler opens the URL outside the
 * app. InterstitialActivity calls notifyShown and notifyClosed, which pass the events to the shown
 * listener if one is set.
 */
package com.tornerel.ads.exchange.inner.interstitial.html;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tornerel.ads.exchange.inner.url.UrlHandler;

/**
 * A WebView holding an ad's markup. A link the markup follows is the ad's click: it is opened
 * outside the view. InterstitialActivity tells it when it is shown and closed.
 */
public class HtmlAdView extends WebView {
    private View.OnClickListener adClickListener;
    private AdShownListener adShownListener;

    public HtmlAdView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (adClickListener != null) {
                    adClickListener.onClick(HtmlAdView.this);
                }
                // Uses the default actions with no result listener, so a failed open is only
                // logged.
                new UrlHandler.Builder().build().handleUrl(getContext(), url);
                return true;
            }
        });
    }

    public void setAdClickListener(View.OnClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    public void setAdShownListener(AdShownListener adShownListener) {
        this.adShownListener = adShownListener;
    }

    public void loadMarkup(String markup) {
        // A null base URL loads the markup as data under an empty origin.
        loadDataWithBaseURL(null, markup, "text/html", "utf-8", null);
    }

    /**
     * Package-private so that only InterstitialActivity, in this package, reports display.
     */
    void notifyShown() {
        if (adShownListener != null) {
            adShownListener.onShown();
        }
    }

    void notifyClosed() {
        if (adShownListener != null) {
            adShownListener.onClosed();
        }
    }

    public interface AdShownListener {
        void onShown();

        void onClosed();
    }
}
