/*
 * Displays a pile of coin images by showing the first few of four ImageViews according to a
 * quantity. setQuantity caches the views from a root view once, then showBefore hides the rest.
 */
package fr.lorvazo.arithmetis.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fr.lorvazo.arithmetis.R;

public class CoinsPile extends LinearLayout {
    /**
     * Order matters: the coin at index i shows only when the count exceeds i.
     */
    private static final int[] ids = new int[]{R.id.coin_repeat1, R.id.coin_repeat2, R.id.coin_repeat3, R.id.coin_repeat4};
    private ImageView[] views;
    /**
     * Once true, later setQuantity calls skip the lookup and ignore their rootView argument.
     */
    private Boolean viewsOk = false;

    public CoinsPile(Context context) {
        super(context);
    }

    public CoinsPile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoinsPile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CoinsPile(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void getViews(View rootView) {
        views = new ImageView[4];
        for (int i = 0; i < CoinsPile.ids.length; i++)
            views[i] = (ImageView) rootView.findViewById(ids[i]);
        viewsOk = true;
    }

    /**
     * Needs views filled by setQuantity first. With n of 2, indices 0 and 1 become VISIBLE and 2
     * and 3 GONE, so they take no space.
     */
    public void showBefore(int n) {
        for (int i = 0; i < ids.length; i++) {
            if (i < n) {
                views[i].setVisibility(VISIBLE);
            } else {
                views[i].setVisibility(GONE);
            }
        }
    }

    public void setQuantity(View rootView, int n) {
        if (!viewsOk)
            getViews(rootView);

        // At least one coin is always shown, at most four
        switch (n) {
            case 0:
            case 1:
                showBefore(1);
                break;

            case 2:
                showBefore(2);
                break;

            case 3:
                showBefore(3);
                break;

            // Any n above 3, such as 7, lands here and shows four.
            default:
                showBefore(4);
                break;
        }
    }
}
