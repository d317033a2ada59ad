// Stand-in for the ad SDK's initialization callback (see com.google.android.gms.ads.AdView).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
