package com.google.android.gms.plus;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/** Stand-in for Google+ services' Plus entry point: the signed-in account and the access it granted. */
public final class Plus {
    public static final Api API = new Api("Plus.API");

    private Plus() {
    }

    public static final class AccountApi {
        private AccountApi() {
        }

        public static void clearDefaultAccount(GoogleApiClient client) {
            Log.d("Plus", "default account cleared");
        }

        /** Revoking access drops the player's games data (achievements and scores). */
        public static void revokeAccessAndDisconnect(GoogleApiClient client) {
            Games.Achievements.clear();
            Games.Leaderboards.clear();
            Log.d("Plus", "access revoked");
            client.disconnect();
        }
    }
}
