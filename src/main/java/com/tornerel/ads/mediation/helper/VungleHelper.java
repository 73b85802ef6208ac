/*
 * Reads Vungle ids from server extras, starts the Vungle SDK once, keeps retrying until init
 * succeeds, and converts Vungle exceptions into `AdError`. `init` is guarded both by the
 * `mIsIniting` flag and by `Vungle.isInitialized()`, and it pushes the consent status before
 * starting. A failed init clears the flag and schedules another `init` 3000 ms later on the main
 * looper. `checkInitStatus` lets adapters re-trigger init when a load fails with exception code 9.
 */
package com.tornerel.ads.mediation.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.Map;

public class VungleHelper {

    private static final String KEY_APPID = "app_id";
    private static final String KEY_PLACEMENT_REFERENCE_ID = "placement_reference_id";
    private static final String TAG = VungleHelper.class.getSimpleName();
    /**
     * True from the `Vungle.init` call until either callback runs; it stops overlapping init
     * attempts.
     */
    private static boolean mIsIniting;

    private static String getAppId(Map<String, String> serverExtras) {
        String appId = serverExtras.get(KEY_APPID);
        LogUtil.d(TAG, KEY_APPID + ": " + appId);
        return appId;
    }

    public static String getPlacementReferenceId(Map<String, String> serverExtras) {
        String placementId = serverExtras.get(KEY_PLACEMENT_REFERENCE_ID);
        LogUtil.d(TAG, KEY_PLACEMENT_REFERENCE_ID + ": " + placementId);
        return placementId;
    }

    public synchronized static void init(final Context context, final Map<String, String> serverExtras) {
        // Returns when an init is already in flight or the SDK reports it is initialized.
        if (mIsIniting || isInitialized()) return;

        String appId = getAppId(serverExtras);
        // An empty app id returns before the flag is set, so no retry is scheduled for it.
        if (TextUtils.isEmpty(appId)) return;

        mIsIniting = true;
        // Consent is sent before `Vungle.init`, so the SDK starts with the current flag.
        updateConsentStatus();
        // Passes the application context rather than the caller's context.
        Vungle.init(appId, context.getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                mIsIniting = false;
                LogUtil.d(TAG, "init onSuccess");
            }

            @Override
            public void onError(Throwable throwable) {
                // The flag is cleared first, so the retried `init` is not blocked by its own
                // guard.
                mIsIniting = false;
                LogUtil.d(TAG, "init onError");
                throwable.printStackTrace();

                // Retry init.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Retries with the same context and extras. Each failure schedules another
                        // attempt, so retries continue until an init succeeds or another path
                        // initializes the SDK.
                        VungleHelper.init(context, serverExtras);
                    }
                }, 3000);
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                LogUtil.d(TAG, "init onAutoCacheAdAvailable, placementId: " + placementId);
            }
        });
    }

    public static boolean isInitialized() {
        return Vungle.isInitialized();
    }

    /**
     * A throwable that is not a `VungleException`, or is null, throws inside the `try` and is only
     * printed. Code 9 re-runs `init`, which still returns if init is in flight or done.
     */
    public static void checkInitStatus(Context context, Throwable throwable, Map<String, String> serverExtras) {
        try {
            VungleException exception = (VungleException) throwable;
            if (exception.getExceptionCode() == 9) {
                init(context, serverExtras);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public static void updateConsentStatus() {
        // Maps the consent flag to `OPTED_IN` or `OPTED_OUT` and passes "1.0.0" as the second
        // argument.
        Vungle.updateConsentStatus(TorneRelAds.getDefault().isGdprConsent() ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, "1.0.0");
    }

    /**
     * Codes 0, 3, 6, 7, 9, 13 and 14 map to `INVALID_REQUEST`, code 1 maps to `NO_FILL`, and any
     * other code maps to `INTERNAL_ERROR`; the code and localized message are appended. For
     * example, code 1 gives `NO_FILL` with (1, message). Null, or any non-Vungle throwable, gives
     * `INTERNAL_ERROR` with the fixed "Is Null" text.
     */
    public static AdError getAdError(Throwable throwable) {
        AdError adError;
        if (throwable != null && throwable instanceof VungleException) {
            VungleException vungleException = (VungleException) throwable;
            switch (vungleException.getExceptionCode()) {
                case 0:
                    adError = AdError.INVALID_REQUEST();
                    break;
                case 1:
                    adError = AdError.NO_FILL();
                    break;
                case 3:
                case 9:
                case 6:
                case 7:
                case 13:
                case 14:
                    adError = AdError.INVALID_REQUEST();
                    break;
                default:
                    adError = AdError.INTERNAL_ERROR();
                    break;
            }
            adError.appendError(vungleException.getExceptionCode(), vungleException.getLocalizedMessage());
        } else {
            adError = AdError.INTERNAL_ERROR();
            adError.appendError("VungleException Is Null");
        }

        return adError;
    }
}
