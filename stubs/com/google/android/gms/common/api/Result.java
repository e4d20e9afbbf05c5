// Stand-in for Google Play services' Result: what a PendingResult gives.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
