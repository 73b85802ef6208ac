// Stand-in for Google Mobile Ads' AdMobAdapter, used by mediation/helper/GoogleAdHelper
// (only its class literal keys the "npa" extras bundle); not the vendor SDK.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
