// Stand-in for the ad SDK's mediation adapter (see com.google.android.gms.ads.AdView): it holds
// the banner and the mediation listener, which zzb and zza hand out.
package com.google.ads.mediation;

import com.google.android.gms.ads.AdView;

public abstract class AbstractAdViewAdapter {
    private final AdView adView;
    private final Object mediationListener;

    protected AbstractAdViewAdapter(AdView adView, Object mediationListener) {
        this.adView = adView;
        this.mediationListener = mediationListener;
    }

    public static Object zza(AbstractAdViewAdapter adapter) {
        return adapter.mediationListener;
    }

    public static AdView zzb(AbstractAdViewAdapter adapter) {
        return adapter.adView;
    }
}
