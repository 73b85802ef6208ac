package ralrotix.journey.game;

import android.content.Context;
import android.view.View;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.custom.CustomSplash;

/**
 * The app's own splash adapter, named in the server config as an app names it: a view of its own,
 * shown once it is on a window; a tap clicks and closes it.
 */
public class AppSplash extends CustomSplash {
    private View view;

    public AppSplash(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    @Override
    protected void loadAd() {
        view = new View(mContext);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                getAdListener().onAdShown();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        view.setOnClickListener(v -> {
            getAdListener().onAdClicked();
            getAdListener().onAdClosed();
        });
        getAdListener().onAdLoaded();
    }

    @Override
    protected View getAdView() {
        return view;
    }

    @Override
    protected void destroy() {
    }
}
