// A stand-in for MoPub's PersonalInfoManager, used by helper/MoPubHelper, not the vendor SDK.
package com.mopub.common.privacy;

/** Records the last consent decision; no consent until grantConsent is called. */
public class PersonalInfoManager {
    private volatile boolean mConsentGranted;

    public void grantConsent() {
        mConsentGranted = true;
    }

    public void revokeConsent() {
        mConsentGranted = false;
    }

    public boolean isConsentGranted() {
        return mConsentGranted;
    }
}
