/*
 * Both invitation calls only log here and return nothing, unlike Play services, which returns a
 * PendingResult.
 */
package com.google.android.gms.appinvite;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Google Play services' AppInvite entry point: records what became of invitations. */
public final class AppInvite {
    public static final Api API = new Api("AppInvite.API");

    private AppInvite() {
    }

    public static final class AppInviteApi {
        private AppInviteApi() {
        }

        public static void updateInvitationOnInstall(GoogleApiClient client, String invitationId) {
            Log.d("AppInvite", "installed " + invitationId);
        }

        public static void convertInvitation(GoogleApiClient client, String invitationId) {
            Log.d("AppInvite", "converted " + invitationId);
        }
    }
}
