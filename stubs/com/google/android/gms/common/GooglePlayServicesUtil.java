// Stand-in for Google Play services' availability check. Services count as available unless a test
// sets another code with setAvailability.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GooglePlayServicesUtil {
    private static int sAvailability = ConnectionResult.SUCCESS;

    public static void setAvailability(int code) {
        sAvailability = code;
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // The context is ignored; the library checks the services installed on the device.
        return sAvailability;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
                                        DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = new AlertDialog.Builder(activity)
                .setMessage("Google Play services are unavailable (code " + errorCode + ")")
                .create();
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
