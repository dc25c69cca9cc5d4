// Stand-in for Google Mobile Ads: extras for one ad network.
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
