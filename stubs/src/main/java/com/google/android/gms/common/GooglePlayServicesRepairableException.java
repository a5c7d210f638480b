// Stand-in for Google Play services' exception of that name, which can't be had here. The
// advertising-id stand-in has nothing to repair, so it is never thrown.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
