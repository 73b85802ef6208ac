/*
 * Bridges the MoPub SDK to the TorneRelAds mediation layer: it starts the SDK from server-supplied
 * extras, maps MoPub error codes onto AdError, copies native ad fields into TorneRelAds layouts
 * and content info, and fans rewarded-video callbacks out to registered listeners. SDK start-up
 * runs through init or initRewardedVideo, both of which build their configuration with
 * getSdkConfiguration. Init listeners queued before start-up are drained once when init's callback
 * fires. Rewarded-video events reach a single SDK listener installed by initRewardedVideo, which
 * forwards each event to every listener in a shared set guarded by its own lock.
 */
package com.tornerel.ads.mediation.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.common.util.Drawables;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MediaLayout;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.VideoNativeAd;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.tracker.contentinfo.AdContentInfo;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MoPubHelper {
    private final static String TAG = "MoPubHelper";

    /**
     * Key in the server extras map whose value is the MoPub ad unit id that getAdUnitId reads and
     * init uses to configure the SDK.
     */
    private static final String KEY_ADUNIT_ID = "adunit_id";
    /**
     * Set to true once initRewardedVideo passes its Activity check and is never reset, so a second
     * call returns early and the SDK listener is installed only once.
     */
    private static boolean sHasRewardedVideoInited = false;

    private static MoPubRewardedVideoListener sMoPubRewardedVideoListener;

    /**
     * Registered rewarded-video listeners; being a HashSet, registering the same listener twice
     * keeps a single entry. Every access is made while holding mRewardedVideoListenerLock.
     */
    private static Set<CustomMoPubRewardedVideoListener> sMoPubRewardedVideoListenerSet
            = new HashSet<>();
    /**
     * Guards sMoPubRewardedVideoListenerSet only; the init listener list is guarded by the class
     * monitor instead.
     */
    private static final Object mRewardedVideoListenerLock = new Object();

    public static String getAdUnitId(Map<String, String> serverExtras) {
        // Returns null when the extras have no ad unit entry; init treats that like an empty id
        // and skips start-up.
        String adUnitId = serverExtras.get(KEY_ADUNIT_ID);
        LogUtil.d(TAG, "adunit_id: " + adUnitId);
        return adUnitId;
    }

    public static void init(Context context, Map<String, String> serverExtras) {
        // Start-up happens at most once per process from this path, so later calls with other
        // extras change nothing.
        if (MoPub.isSdkInitialized()) {
            return;
        }

        String adUnitId = getAdUnitId(serverExtras);
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }

        // The completion callback drains listeners queued through registerInitListener; the
        // browser agent below is set right after the call returns, before that callback may have
        // fired.
        MoPub.initializeSdk(context, getSdkConfiguration(adUnitId), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                LogUtil.d(TAG, "onInitializationFinished");
                reportInitFinished();
            }
        });
        MoPub.setBrowserAgent(MoPub.BrowserAgent.NATIVE);
    }

    /**
     * Pending init listeners, created lazily and emptied after they are notified. Read and written
     * only under the MoPubHelper class monitor, which both reportInitFinished and the static
     * synchronized registerInitListener take.
     */
    private static List<SdkInitializationListener> mInitListenerList;

    private static void reportInitFinished() {
        // Holding the class monitor stops registerInitListener from appending while the list is
        // iterated and cleared.
        synchronized (MoPubHelper.class) {
            if (mInitListenerList == null || mInitListenerList.isEmpty()) {
                return;
            }

            for (SdkInitializationListener initializationListener : mInitListenerList) {
                if (initializationListener == null) {
                    continue;
                }
                initializationListener.onInitializationFinished();
            }
            // Clearing makes each queued listener fire once; anything registered afterwards is
            // called at once because the SDK then reports itself initialized.
            mInitListenerList.clear();
        }
    }

    /**
     * A listener is either called on the spot when the SDK is already up or queued once, since
     * contains skips a listener already waiting, so it is never both called now and queued.
     */
    public static synchronized void registerInitListener(SdkInitializationListener initListener) {
        if (initListener == null) {
            return;
        }

        if (MoPub.isSdkInitialized()) {
            initListener.onInitializationFinished();
        } else {
            if (mInitListenerList == null) {
                mInitListenerList = new ArrayList<>();
            }

            if (!mInitListenerList.contains(initListener)) {
                mInitListenerList.add(initListener);
            }
        }
    }

    public static SdkConfiguration getSdkConfiguration(String adUnitId) {
        // The bundle gets "npa" set to "1" when the user has not given GDPR consent.
        Bundle params = new Bundle();
        if (!TorneRelAds.getDefault().isGdprConsent()) {
            params.putString("npa", "1");
        }

        // The ad unit id given here is the one the SDK is configured with; the log level is fixed
        // at DEBUG whatever build is running.
        return new SdkConfiguration.Builder(adUnitId)
                .withMediationSettings()
                .withLogLevel(MoPubLog.LogLevel.DEBUG)
                .build();
    }

    /**
     * Grants or revokes consent according to the current TorneRelAds setting. Does nothing while
     * the SDK has no personal info manager.
     */
    public static void updateConsent() {
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();

        if (personalInfoManager != null) {
            if (TorneRelAds.getDefault().isGdprConsent()) {
                personalInfoManager.grantConsent();
            } else {
                personalInfoManager.revokeConsent();
            }
        }
    }

    /**
     * Folds MoPub banner and interstitial codes into AdError categories, then appends the raw int
     * code and name. For example, NETWORK_NO_FILL becomes NO_FILL carrying that code and the text
     * "NETWORK_NO_FILL"; WARMUP becomes INVALID_REQUEST, and any code not listed becomes
     * INTERNAL_ERROR.
     */
    public static AdError getAdError(MoPubErrorCode errorCode){
        AdError adError;

        if (errorCode != null) {
            switch (errorCode) {
                case NO_FILL:
                case NETWORK_NO_FILL: {
                    adError = AdError.NO_FILL();
                }
                break;
                case NO_CONNECTION:
                case SERVER_ERROR: {
                    adError = AdError.NETWORK_ERROR();
                }
                break;
                case WARMUP:
                    adError = AdError.INVALID_REQUEST();
                    break;
                case NETWORK_TIMEOUT:
                    adError = AdError.TIMEOUT();
                    break;
                default: {
                    adError = AdError.INTERNAL_ERROR();
                }
            }
            adError.appendError(errorCode.getIntCode(), errorCode.toString());
        } else {
            // A null code still yields a usable error, as INTERNAL_ERROR with a fixed message and
            // no numeric code.
            adError = AdError.INTERNAL_ERROR();
            adError.appendError("MoPub AdError Is Null");
        }

        return adError;
    }

    /* Native */
    public static AdError getAdError(NativeErrorCode errorCode) {
        AdError adError;

        if (errorCode != null) {
            switch (errorCode) {
                case EMPTY_AD_RESPONSE:
                case NETWORK_NO_FILL: {
                    adError = AdError.NO_FILL();
                }
                break;
                case CONNECTION_ERROR:{
                    adError = AdError.NETWORK_ERROR();
                }
                break;
                case INVALID_REQUEST_URL:
                case NETWORK_INVALID_REQUEST:
                case NATIVE_ADAPTER_CONFIGURATION_ERROR:
                case NATIVE_ADAPTER_NOT_FOUND:
                    adError = AdError.INVALID_REQUEST();
                    break;
                case NETWORK_TIMEOUT:
                    adError = AdError.TIMEOUT();
                    break;
                default: {
                    adError = AdError.INTERNAL_ERROR();
                }
            }
            adError.appendError(errorCode.getIntCode(), errorCode.toString());
        } else {
            adError = AdError.INTERNAL_ERROR();
            adError.appendError("MoPubNative AdError Is Null");
        }

        return  adError;
    }

    /**
     * Picks the feed type from the concrete class of the wrapped native ad: static ads count as
     * large image, video ads as video, any other class as UNKNOWN.
     */
    public static FeedType getFeedType(NativeAd nativeAd) {
        BaseNativeAd baseNativeAd = nativeAd.getBaseNativeAd();
        if (baseNativeAd instanceof StaticNativeAd) {
            return FeedType.LARGE_IMAGE;
        } else if (baseNativeAd instanceof VideoNativeAd) {
            return FeedType.VIDEO;
        }

        return FeedType.UNKNOWN;
    }

    /**
     * Copies text, image and icon URLs and rating into the content info through NativeAdData, so
     * static and video ads are read the same way.
     */
    public static void fillAdContentInfo(AdContentInfo contentInfo, NativeAd nativeAd) {
        BaseNativeAd baseNativeAd = nativeAd.getBaseNativeAd();

        NativeAdData nativeAdData = new NativeAdData(baseNativeAd);
        contentInfo.setTitle(nativeAdData.getTitle());
        contentInfo.setBody(nativeAdData.getText());
        contentInfo.setCallToAction(nativeAdData.getCallToAction());
        if (baseNativeAd instanceof StaticNativeAd) {
            contentInfo.setImageUrl(nativeAdData.getMainImageUrl());
            contentInfo.setContentType(AdContentInfo.ContentType.LARGE_IMAGE);
        } else if (baseNativeAd instanceof VideoNativeAd) {
            // Video ads get no image URL here, so the content info keeps whatever image URL it
            // already had.
            contentInfo.setContentType(AdContentInfo.ContentType.VIDEO);
        }
        contentInfo.setIconUrl(nativeAdData.getIconImageUrl());
        Double starRating = nativeAdData.getRating();
        // The rating becomes an empty string when absent, which is always the case for video ads
        // because NativeAdData never sets one for them.
        contentInfo.setRating(starRating != null ? starRating.toString() : "");
    }

    /**
     * Binds the ad to the layout's root view and fills every slot the layout offers, then returns
     * that same root view for the caller to attach.
     */
    public static View fillNativeAdLayout(@NonNull NativeAd ad, NativeAdLayout adLayout) {
        View container = adLayout.getRootLayout();

        // The ad is given the container before any content is set, so it is bound to the view the
        // caller will show.
        ad.prepare(container);

        BaseNativeAd baseNativeAd = ad.getBaseNativeAd();
        NativeAdData nativeAdData = new NativeAdData(baseNativeAd);
        adLayout.setTitle(nativeAdData.getTitle());
        adLayout.setBody(nativeAdData.getText());
        adLayout.setCallToAction(nativeAdData.getCallToAction());
        Context context = adLayout.getRootLayout().getContext();
        if (baseNativeAd instanceof StaticNativeAd) {
            adLayout.setMedia(nativeAdData.getMainImageUrl());
        } else if (baseNativeAd instanceof VideoNativeAd) {
            // Video ads need a MediaLayout in the layout's media slot before render draws into it;
            // static ads just pass the main image URL.
            MediaLayout mediaLayout = new MediaLayout(context);
            adLayout.setMediaView(mediaLayout);
            ((VideoNativeAd) baseNativeAd).render(mediaLayout);
        }
        adLayout.setIcon(nativeAdData.getIconImageUrl());

        // The AdChoices slot is filled only when the layout provides one, with a 16dp square icon
        // that is then made visible.
        if (adLayout.hasAdChoicesLayout()) {
            ImageView ivAdChoice = new ImageView(context);
            ivAdChoice.setScaleType(ImageView.ScaleType.FIT_CENTER);
            adLayout.getAdChoicesLayout().addView(ivAdChoice, ScreenUtil.dp2px(context, 16), ScreenUtil.dp2px(context, 16));
            adLayout.getAdChoicesLayout().setVisibility(View.VISIBLE);

            String ivAdChoiceUrl = nativeAdData.getPrivacyImageUrl();
            if (!TextUtils.isEmpty(ivAdChoiceUrl)) {
                NativeAdLayout.loadImage(ivAdChoiceUrl ,ivAdChoice);
            } else {
                // With no privacy icon URL from the ad, the SDK's built-in privacy information
                // drawable is shown instead.
                Drawable drawable = Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(context);
                ivAdChoice.setImageDrawable(drawable);
            }

            String privacyIconClickThroughUrl = nativeAdData.getPrivacyClickThroughUrl();
            // A click handler is attached only when there is a click-through URL, so with none the
            // icon shows but tapping it does nothing.
            if (!TextUtils.isEmpty(privacyIconClickThroughUrl)) {
                adLayout.getAdChoicesLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handler is built on each tap and may open the URL in the native or
                        // in-app browser, follow a deep link with or without fallback, handle a
                        // share-tweet link, or ignore an about: URL.
                        UrlHandler urlHandler = new UrlHandler.Builder()
                                .withSupportedUrlActions(
                                        UrlAction.IGNORE_ABOUT_SCHEME,
                                        UrlAction.OPEN_NATIVE_BROWSER,
                                        UrlAction.OPEN_IN_APP_BROWSER,
                                        UrlAction.HANDLE_SHARE_TWEET,
                                        UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                                        UrlAction.FOLLOW_DEEP_LINK)
                                .build();

                        urlHandler.handleUrl(context, privacyIconClickThroughUrl);
                    }
                });
            }

        }

        Double starRatingDouble = nativeAdData.getRating();
        // A missing rating is shown as 0.
        adLayout.setRating(starRatingDouble != null ? starRatingDouble : 0d);

        return adLayout.getRootLayout();
    }

    /**
     * Flattens the static and video native ad classes into one set of getters so callers need not
     * branch on type. For any other ad class every field stays null.
     */
    public static class NativeAdData {
        private String mTitle;
        private String mText;
        private String mCallToAction;
        private String mMainImageUrl;
        private String mIconImageUrl;
        private String mPrivacyImageUrl;
        private String mPrivacyClickThroughUrl;
        private Double mRating;

        public NativeAdData(BaseNativeAd baseNativeAd) {
            if (baseNativeAd instanceof StaticNativeAd) {
                StaticNativeAd staticNativeAd = (StaticNativeAd) baseNativeAd;
                mTitle = staticNativeAd.getTitle();
                mText = staticNativeAd.getText();
                mCallToAction = staticNativeAd.getCallToAction();
                mMainImageUrl = staticNativeAd.getMainImageUrl();
                mIconImageUrl = staticNativeAd.getIconImageUrl();
                mPrivacyImageUrl = staticNativeAd.getPrivacyInformationIconImageUrl();
                mPrivacyClickThroughUrl = staticNativeAd.getPrivacyInformationIconClickThroughUrl();
                mRating = staticNativeAd.getStarRating();

            } else if (baseNativeAd instanceof VideoNativeAd) {
                VideoNativeAd videoNativeAd = (VideoNativeAd) baseNativeAd;
                mTitle = videoNativeAd.getTitle();
                mText = videoNativeAd.getText();
                mCallToAction = videoNativeAd.getCallToAction();
                mMainImageUrl = videoNativeAd.getMainImageUrl();
                mIconImageUrl = videoNativeAd.getIconImageUrl();
                mPrivacyImageUrl = videoNativeAd.getPrivacyInformationIconImageUrl();
                // No star rating is copied for video ads, so getRating returns null for them.
                mPrivacyClickThroughUrl = videoNativeAd.getPrivacyInformationIconClickThroughUrl();
            }
        }

        public String getTitle() {
            return mTitle;
        }

        public String getText() {
            return mText;
        }

        public String getCallToAction() {
            return mCallToAction;
        }

        public String getMainImageUrl() {
            return mMainImageUrl;
        }

        public String getIconImageUrl() {
            return mIconImageUrl;
        }

        public String getPrivacyImageUrl() {
            return mPrivacyImageUrl;
        }

        public String getPrivacyClickThroughUrl() {
            return mPrivacyClickThroughUrl;
        }

        public Double getRating() {
            return mRating;
        }
    }

    /* _Native */

    /* RewardedVideo */
    public static boolean hasRewardedVideoInited() {
        return sHasRewardedVideoInited;
    }

    /**
     * Synchronized so two callers cannot both pass the init flag check and install two SDK
     * listeners.
     */
    public static synchronized void initRewardedVideo(Context context,  String adUnitId) {
        LogUtil.d(TAG, "initRewardedVideo");

        if (sHasRewardedVideoInited) {
            LogUtil.d(TAG, "RewardedVideo Has Inited");
            return;
        }

        // A plain Context is refused and the flag stays false, so a later call with an Activity
        // can still finish the setup.
        if (!(context instanceof Activity)) {
            LogUtil.d(TAG, "Can't Init RewardedVideo With Context, Must Use Activity");
            return;
        }

        // No completion listener is passed, so start-up through this path notifies nothing and the
        // flag is set right after the call returns.
        MoPub.initializeSdk(context, getSdkConfiguration(adUnitId), null);
        sHasRewardedVideoInited = true;

        LogUtil.d(TAG, "init RewardedVideo Success");


        // One SDK-level listener forwards every rewarded-video event to the report methods, which
        // fan it out to the registered set.
        sMoPubRewardedVideoListener = new MoPubRewardedVideoListener() {

            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                reportRewardedVideoLoadSuccess(adUnitId);
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                reportRewardedVideoLoadFailure(adUnitId, errorCode);
            }

            @Override
            public void onRewardedVideoStarted(@NonNull String adUnitId) {
                reportRewardedVideoStarted(adUnitId);
            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                reportRewardedVideoPlaybackError(adUnitId, errorCode);
            }

            @Override
            public void onRewardedVideoClicked(@NonNull String adUnitId) {
                reportRewardedVideoClicked(adUnitId);
            }

            @Override
            public void onRewardedVideoClosed(@NonNull String adUnitId) {
                reportRewardedVideoClosed(adUnitId);
            }

            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
                reportRewardedVideoCompleted(adUnitIds, reward);
            }
        };

        MoPubRewardedVideos.setRewardedVideoListener(sMoPubRewardedVideoListener);
    }

    /**
     * Base for rewarded-video listeners that carries the ad unit id used to decide when the
     * listener is dropped. Load success, load failure and close remove listeners whose id matches
     * the event's ad unit.
     */
    public static abstract class CustomMoPubRewardedVideoListener implements MoPubRewardedVideoListener{
        private String mAdUnitId;

        public CustomMoPubRewardedVideoListener(String adUnitId) {
            this.mAdUnitId = adUnitId;
        }
    }

    /**
     * Registration is keyed by the listener object, so the listener stays until unregistered or
     * until a load result or close arrives for its ad unit.
     */
    public static void registerRewardedVideoListener(CustomMoPubRewardedVideoListener rewardedVideoListener) {
        if (null == rewardedVideoListener) {
            return;
        }

        synchronized (mRewardedVideoListenerLock) {
            sMoPubRewardedVideoListenerSet.add(rewardedVideoListener);
        }
    }

    public static void unRegisterRewardedVideoListener(CustomMoPubRewardedVideoListener rewardedVideoListener) {
        if (null == rewardedVideoListener) {
            return;
        }

        synchronized (mRewardedVideoListenerLock) {
            sMoPubRewardedVideoListenerSet.remove(rewardedVideoListener);
        }
    }


    /**
     * Every registered listener hears the event whatever its ad unit; only those whose id equals
     * the event's ad unit are removed afterwards. Removals are collected in a second set and
     * applied after the loop, because removing from a HashSet while iterating it throws
     * ConcurrentModificationException.
     */
    private static void reportRewardedVideoLoadSuccess(@NonNull String adUnitId) {
        synchronized (mRewardedVideoListenerLock) {
            Set<CustomMoPubRewardedVideoListener> needRemoveRewardedVideoListenerSet = new HashSet<>();
            if (!sMoPubRewardedVideoListenerSet.isEmpty()) {
                for (CustomMoPubRewardedVideoListener mopubRewardedVideoListener : sMoPubRewardedVideoListenerSet) {
                    // Callbacks run while the lock is held, so a listener that registers or
                    // unregisters from inside a callback on this thread changes the set
                    // mid-iteration.
                    mopubRewardedVideoListener.onRewardedVideoLoadSuccess(adUnitId);
                    if (mopubRewardedVideoListener.mAdUnitId.equals(adUnitId)) {
                        needRemoveRewardedVideoListenerSet.add(mopubRewardedVideoListener);
                    }
                }
            }

            sMoPubRewardedVideoListenerSet.removeAll(needRemoveRewardedVideoListenerSet);
        }
    }

    /**
     * Same fan-out and matching removal as load success, so a failed load also ends the listener's
     * registration for that ad unit.
     */
    private static void reportRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        synchronized (mRewardedVideoListenerLock) {
            Set<CustomMoPubRewardedVideoListener> needRemoveRewardedVideoListenerSet = new HashSet<>();
            if (!sMoPubRewardedVideoListenerSet.isEmpty()) {
                for (CustomMoPubRewardedVideoListener mopubRewardedVideoListener : sMoPubRewardedVideoListenerSet) {
                    mopubRewardedVideoListener.onRewardedVideoLoadFailure(adUnitId, errorCode);
                    if (mopubRewardedVideoListener.mAdUnitId.equals(adUnitId)) {
                        needRemoveRewardedVideoListenerSet.add(mopubRewardedVideoListener);
                    }
                }
            }

            sMoPubRewardedVideoListenerSet.removeAll(needRemoveRewardedVideoListenerSet);
        }
    }

    /**
     * Start events go to every listener and remove none, so listeners stay registered through
     * playback.
     */
    private static void reportRewardedVideoStarted(@NonNull String adUnitId) {
        synchronized (mRewardedVideoListenerLock) {
            if (!sMoPubRewardedVideoListenerSet.isEmpty()) {
                for (MoPubRewardedVideoListener mopubRewardedVideoListener : sMoPubRewardedVideoListenerSet) {
                    mopubRewardedVideoListener.onRewardedVideoStarted(adUnitId);
                }
            }
        }
    }

    /**
     * Playback errors go to every listener and remove none.
     */
    private static void reportRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        synchronized (mRewardedVideoListenerLock) {
            if (!sMoPubRewardedVideoListenerSet.isEmpty()) {
                for (MoPubRewardedVideoListener mopubRewardedVideoListener : sMoPubRewardedVideoListenerSet) {
                    mopubRewardedVideoListener.onRewardedVideoPlaybackError(adUnitId, errorCode);
                }
            }
        }
    }

    /**
     * Clicks go to every listener and remove none.
     */
    private static void reportRewardedVideoClicked(@NonNull String adUnitId) {
        synchronized (mRewardedVideoListenerLock) {
            if (!sMoPubRewardedVideoListenerSet.isEmpty()) {
                for (MoPubRewardedVideoListener mopubRewardedVideoListener : sMoPubRewardedVideoListenerSet) {
                    mopubRewardedVideoListener.onRewardedVideoClicked(adUnitId);
                }
            }
        }
    }

    /**
     * Close ends a listener's registration for its ad unit the same way a load result does, so a
     * listener registered for one show is dropped after that show.
     */
    private static void reportRewardedVideoClosed(@NonNull String adUnitId) {
        synchronized (mRewardedVideoListenerLock) {
            Set<CustomMoPubRewardedVideoListener> needRemoveRewardedVideoListenerSet = new HashSet<>();
            if (!sMoPubRewardedVideoListenerSet.isEmpty()) {
                for (CustomMoPubRewardedVideoListener mopubRewardedVideoListener : sMoPubRewardedVideoListenerSet) {
                    mopubRewardedVideoListener.onRewardedVideoClosed(adUnitId);
                    if (mopubRewardedVideoListener.mAdUnitId.equals(adUnitId)) {
                        needRemoveRewardedVideoListenerSet.add(mopubRewardedVideoListener);
                    }
                }
            }

            sMoPubRewardedVideoListenerSet.removeAll(needRemoveRewardedVideoListenerSet);
        }
    }

    /**
     * Completion carries a set of ad unit ids rather than one, so no single id can be matched and
     * no listener is removed here; removal waits for the close event.
     */
    private static void reportRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
        synchronized (mRewardedVideoListenerLock) {
            if (!sMoPubRewardedVideoListenerSet.isEmpty()) {
                for (MoPubRewardedVideoListener mopubRewardedVideoListener : sMoPubRewardedVideoListenerSet) {
                    mopubRewardedVideoListener.onRewardedVideoCompleted(adUnitIds, reward);
                }
            }
        }
    }

    /* _RewardedVideo */

}
