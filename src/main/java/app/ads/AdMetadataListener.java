/*
 * Forwards a metadata Bundle from the adapter's loaded ad to the adapter's listener when e() is
 * called. It does nothing unless both values read through zzb and zza are non-null. If reading
 * metadata throws RemoteException, an empty Bundle is used, so the listener call still happens. A
 * RemoteException from the forwarding call is logged and swallowed.
 */
package app.ads;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.ads.mediation.AbstractAdViewAdapter;

import h.d.b.b.e.m.o_2;
import h.d.b.b.h.a.dh;
import h.d.b.b.h.a.ti2;

public final class AdMetadataListener extends h.d.b.b.a.y.a
{
    /**
     * Set once in the constructor; e() reads both zzb and zza from it on every call.
     */
    public final AbstractAdViewAdapter adapter;

    public AdMetadataListener(final AbstractAdViewAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void e()
    {
        if (AbstractAdViewAdapter.zzb(this.adapter) != null && AbstractAdViewAdapter.zza(this.adapter) != null)
        {
            final ti2 internalAd = AbstractAdViewAdapter.zzb(this.adapter).a;
            Bundle metadata;
            try
            {
                // A null e field yields an empty Bundle instead of skipping the forward.
                if (internalAd.e != null)
                {
                    metadata = internalAd.e.A();
                }
                else
                {
                    metadata = new Bundle();
                }
            }
            catch (RemoteException localRemoteException)
            {
                o_2.o5("#008 Must be called on the main UI thread.", localRemoteException);
                metadata = new Bundle();
            }
            final dh mediationListener = (dh) AbstractAdViewAdapter.zza(this.adapter);
            o_2.u("#008 Must be called on the main UI thread.");
            o_2.s5("Adapter called onAdMetadataChanged.");
            try
            {
                mediationListener.a.C0(metadata);
            }
            catch (RemoteException localRemoteException)
            {
                o_2.o5("#007 Could not call remote method.", localRemoteException);
            }
        }
    }
}
