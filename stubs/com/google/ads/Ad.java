// Stands in for the legacy AdMob SDK's com.google.ads.Ad (the ad a listener hears about).
// No ads are served here: nothing is fetched, nothing is shown.
package com.google.ads;

public interface Ad {
}
