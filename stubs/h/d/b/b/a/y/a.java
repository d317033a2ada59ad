// Stand-in for the ad SDK's ad-metadata listener (see com.google.android.gms.ads.AdView): e() is
// called when an ad's metadata changes.
package h.d.b.b.a.y;

public abstract class a {
    public abstract void e();
}
