// Stand-in for Google Mobile Ads' VideoController, used by mediation/nativead/BaseGoogleNative;
// not the vendor SDK. The stand-in's native ad supplies the answer (see UnifiedNativeAd).
package com.google.android.gms.ads;

public abstract class VideoController {
    public abstract boolean hasVideoContent();
}
