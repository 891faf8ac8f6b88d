/*
 * The samples' specific dialogs are skipped. showActivityResultError always shows
 * errorDescription, and an unresolvable failure always shows the fallback message without first
 * trying the Play services error dialog.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for the Play Games samples' BaseGameUtils: helpers that resolve or report sign-in failures. */
public final class BaseGameUtils {
    private BaseGameUtils() {
    }

    public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
        Log.d("BaseGameUtils", "request " + requestCode + " failed with " + actResp);
        showAlert(activity, activity.getString(errorDescription));
    }

    /** Returns true when a resolution screen was started; its result comes back under requestCode. */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
            int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (ActivityNotFoundException e) {
                client.connect();
                return false;
            }
        }
        Log.d("BaseGameUtils", "unresolvable error " + result.getErrorCode());
        showAlert(activity, fallbackErrorMessage);
        return false;
    }

    private static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
    }
}
