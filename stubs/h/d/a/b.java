// Stand-in for the ad SDK's gender of an ad request (see com.google.android.gms.ads.AdView).
package h.d.a;

public enum b {
    UNKNOWN,
    MALE,
    FEMALE
}
