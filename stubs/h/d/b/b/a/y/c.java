// Stand-in for the ad SDK's app-event listener type (see com.google.android.gms.ads.AdView).
package h.d.b.b.a.y;

public interface c {
}
