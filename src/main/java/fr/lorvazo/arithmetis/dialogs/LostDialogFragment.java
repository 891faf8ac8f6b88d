/*
 * End of game dialog with a single new game button, whose click reaches GameActivity.onDialogClick
 * with this class; the dialog does nothing else.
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
 * Shown with the tag "lostdlg" when no token fits any more.
 */
public class LostDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_lost, container, false);
        // The only listener set here, so the only id this dialog ever reports is
        // R.id.btn_new_game.
        rootView.findViewById(R.id.btn_new_game).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        ((GameActivity) getActivity()).onDialogClick(v.getId(), LostDialogFragment.class);
    }
}
