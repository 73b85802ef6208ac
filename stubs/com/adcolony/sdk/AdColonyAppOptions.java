// A stand-in for AdColony's AdColonyAppOptions, used by helper/AdColonyHelper, not the vendor SDK.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    private String mGdprConsentString;
    private boolean mGdprRequired;

    public AdColonyAppOptions setGDPRConsentString(String consentString) {
        mGdprConsentString = consentString;
        return this;
    }

    public AdColonyAppOptions setGDPRRequired(boolean required) {
        mGdprRequired = required;
        return this;
    }

    @Override
    public String toString() {
        return "gdpr required " + mGdprRequired + ", consent " + mGdprConsentString;
    }
}
