// Plain stand-in for the Google Mobile Ads SDK, which is not served here: handed to
// OnInitializationCompleteListener once MobileAds.initialize has run (the app reads nothing from it).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
