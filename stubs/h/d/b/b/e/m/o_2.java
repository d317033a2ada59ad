// Stand-in for the ad SDK's logger (see com.google.android.gms.ads.AdView).
package h.d.b.b.e.m;

import android.util.Log;

public final class o_2 {
    private static final String TAG = "Ads";

    private o_2() {
    }

    public static void o5(String message, Throwable error) {
        Log.w(TAG, message, error);
    }

    public static void u(String message) {
        Log.d(TAG, message);
    }

    public static void s5(String message) {
        Log.i(TAG, message);
    }
}
