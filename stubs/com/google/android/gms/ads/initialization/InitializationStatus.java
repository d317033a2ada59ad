// Stand-in for the ad SDK's initialisation status (see com.google.android.gms.ads.AdView).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
