/*
 * Offers three fixed start levels, 1, 5 and 8, and forwards the clicked button id to
 * GameActivity.onDialogClick. MenuTest shows that the chosen level also sets that many lines left.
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
 * Start level choice, offered once level 5 has been done often enough. Shown with the tag "startlevel".
 */
public class StartLevelDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_start_level, container, false);
        // No cancel button is wired, so the only ids a click can report are these three.
        for (int id : new int[]{R.id.btn_level_1, R.id.btn_level_5, R.id.btn_level_8}) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        ((GameActivity) getActivity()).onDialogClick(v.getId(), StartLevelDialogFragment.class);
    }
}
