// Stand-in for the in-app billing helper over the store's billing service (not rebuilt). The store
// answers at once, in memory: purchases go unpaid unless a test turned paying on, and the owned
// SKUs are static (the account of this process).
package fr.lorvazo.arithmetis.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
    static final int RESULT_OK = 0;
    private static final Set<String> owned = new HashSet<>();
    private static boolean pays;

    private boolean debug;
    private String tag = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** For tests only: makes the stand-in store pay (or stop paying) for purchases. Never called by the app. */
    public static void setPaysForTests(boolean p) {
        pays = p;
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable, String t) {
        debug = enable;
        tag = t;
    }

    private void log(String msg) {
        if (debug) Log.d(tag, msg);
    }

    public void startSetup(OnIabSetupFinishedListener l) {
        log("setup finished");
        l.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener l) {
        log("inventory: " + owned);
        l.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."), new Inventory(owned));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener l) {
        IabResult result;
        Purchase purchase = null;
        if (!pays) {
            result = new IabResult(1, "User canceled. Payment not made.");
        } else if (owned.contains(sku)) {
            result = new IabResult(7, "Item already owned.");
        } else {
            owned.add(sku);
            purchase = new Purchase(sku);
            result = new IabResult(RESULT_OK, "Success");
        }
        log("purchase " + sku + ": " + result);
        l.onIabPurchaseFinished(result, purchase);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener l) {
        IabResult result = owned.remove(purchase.getSku())
                ? new IabResult(RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(8, "Item not owned: " + purchase.getSku());
        log("consume: " + result);
        l.onConsumeFinished(purchase, result);
    }

    /** The stand-in store answers inside launchPurchaseFlow, so no flow is ever pending here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        log("activity result " + requestCode + " ignored: no pending purchase flow");
        return false;
    }

    public void dispose() {
        log("disposed");
    }
}
