/*
 * Inflates the coin offers dialog and passes every click, cancel included, to
 * GameActivity.onDialogClick with the view id and this class. The activity alone decides what each
 * offer does.
 */
package fr.lorvazo.arithmetis.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.lorvazo.arithmetis.GameActivity;
import fr.lorvazo.arithmetis.R;

/**
 * Ways to get coins. Shown by GameActivity with the tag "getcoins".
 */
public class GetCoinsDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_get_coins, container, false);
        // Each id must exist in dialog_get_coins, or findViewById returns null and
        // setOnClickListener throws.
        for (int id : new int[]{R.id.btn_invites, R.id.btn_feedback, R.id.btn_video_coin,
                R.id.btn_ten_coins, R.id.btn_fifty_coins, R.id.btn_remove_ads, R.id.btn_cancel}) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        ((GameActivity) getActivity()).onDialogClick(v.getId(), GetCoinsDialogFragment.class);
    }
}
