package com.google.android.gms.appinvite;

import android.content.Intent;

/** Stand-in for Google Play services' AppInviteReferral: reads an invitation from the intent of an invite link. */
public final class AppInviteReferral {
    /** String extra: the invitation the link came from. */
    public static final String EXTRA_INVITATION_ID = "invitation_id";
    /** Boolean extra: the app was installed from the Play Store by following the link. */
    public static final String EXTRA_OPENED_FROM_PLAY_STORE = "opened_from_play_store";

    private AppInviteReferral() {
    }

    public static boolean hasReferral(Intent intent) {
        return intent.hasExtra(EXTRA_INVITATION_ID);
    }

    public static String getInvitationId(Intent intent) {
        return intent.getStringExtra(EXTRA_INVITATION_ID);
    }

    public static boolean isOpenedFromPlayStore(Intent intent) {
        return intent.getBooleanExtra(EXTRA_OPENED_FROM_PLAY_STORE, false);
    }
}
