// Stand-in for the ad SDK's mediation listener (see com.google.android.gms.ads.AdView): a holds the
// remote listener that receives changed ad metadata.
package h.d.b.b.h.a;

import android.os.Bundle;
import android.os.RemoteException;

public class dh {
    public final Remote a;

    public dh(Remote a) {
        this.a = a;
    }

    public interface Remote {
        void C0(Bundle metadata) throws RemoteException;
    }
}
