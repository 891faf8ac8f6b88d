/*
 * Maps a currency string to the drawable id of a matching bag image. The four currency lists are
 * read from string-array resources on the first call and kept in static fields, so later calls
 * only search cached arrays. A string found in none of the lists gets the bagunk drawable.
 */
package fr.lorvazo.arithmetis.helpers;

import android.content.Context;

import fr.lorvazo.arithmetis.R;

import java.util.Arrays;

public class MyCurrency {

    private static String[] currEur = null;
    private static String[] currUsd = null;
    private static String[] currGbp = null;
    private static String[] currJpy = null;

    public static Integer getBagImage(Context context, String currency) {

        // Each array is loaded at most once, so the context passed on later calls is not used.
        if (currEur == null)
            currEur = context.getResources().getStringArray(R.array.curr_eur);
        if (currUsd == null)
            currUsd = context.getResources().getStringArray(R.array.curr_usd);
        if (currGbp == null)
            currGbp = context.getResources().getStringArray(R.array.curr_gbp);
        if (currJpy == null)
            currJpy = context.getResources().getStringArray(R.array.curr_jpy);

        // Lists are checked in the order curr_eur, curr_usd, curr_gbp, curr_jpy, so a string
        // present in two arrays gets the first match; a value only in curr_jpy fails three checks
        // before giving bagjpy.
        return Arrays.asList(currEur).contains(currency)? R.drawable.bageur:
                Arrays.asList(currUsd).contains(currency)? R.drawable.bagusd:
                        Arrays.asList(currGbp).contains(currency)? R.drawable.baggbp:
                                Arrays.asList(currJpy).contains(currency)? R.drawable.bagjpy:
                                        R.drawable.bagunk;
    }
}
