// Stand-in for the ad service's MobileAds (not rebuilt): only the call timeWork_free makes. It serves no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
