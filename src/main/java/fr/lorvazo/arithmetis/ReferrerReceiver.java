package fr.lorvazo.arithmetis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.appinvite.AppInviteReferral;

/**
 * Receives the store's install referral and, when it carries an invitation, hands its extras on
 * to GameActivity's deep link receiver as a local broadcast.
 */
public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppInviteReferral.hasReferral(intent)) {
            Intent deepLinkIntent = new Intent(context.getString(R.string.action_deep_link));
            deepLinkIntent.putExtras(intent);
            LocalBroadcastManager.getInstance(context).sendBroadcast(deepLinkIntent);
        }
    }
}
