// Stand-in for the ad SDK's initialization status (see com.google.android.gms.ads.AdView).
package com.google.android.gms.ads.initialization;

/**
 * The real InitializationStatus is an interface with adapter statuses; this one holds nothing.
 */
public class InitializationStatus {
}
