// Stand-in for the ad SDK's internal ad (see com.google.android.gms.ads.AdView): e is its remote
// side, which answers the ad's metadata.
package h.d.b.b.h.a;

import android.os.Bundle;
import android.os.RemoteException;

public class ti2 {
    public Remote e;

    public interface Remote {
        Bundle A() throws RemoteException;
    }
}
