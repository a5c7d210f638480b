// Stand-in for Google Play services' exception of that name, which can't be had here. The
// advertising-id stand-in never lacks Play services, so it is never thrown.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
