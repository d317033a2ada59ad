// Stand-in for the ad SDK's start-up (see AdView): initializing succeeds at once and tells the
// listener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back before returning, unlike the real SDK, which calls back later.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
