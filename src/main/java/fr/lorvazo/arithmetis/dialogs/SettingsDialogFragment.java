/*
 * Holds a sound toggle that is saved on every change. No save step runs when the dialog closes,
 * and back only leaves it. The other two buttons leave every further action to
 * GameActivity.onDialogClick.
 */
package fr.lorvazo.arithmetis.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import fr.lorvazo.arithmetis.GameActivity;
import fr.lorvazo.arithmetis.R;
import fr.lorvazo.arithmetis.helpers.Preferences;

/**
 * Settings, shown with the tag "settings". The sound box writes its preference directly; the
 * buttons go to GameActivity.
 */
public class SettingsDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_settings, container, false);
        CheckBox sound = (CheckBox) rootView.findViewById(R.id.sound);
        // Checked before the listener is set, so showing the dialog writes nothing.
        sound.setChecked(Preferences.getSoundOn(getActivity()));
        // Each toggle writes at once, so the stored value is always the last state shown. MenuTest
        // checks this by turning sound off and then on again.
        sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean on) {
                Preferences.setSoundOn(getActivity(), on);
            }
        });
        // btn_bgcolor and btn_back share onClick, which forwards the id and this class. The
        // activity tells them apart only by id.
        rootView.findViewById(R.id.btn_bgcolor).setOnClickListener(this);
        rootView.findViewById(R.id.btn_back).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        ((GameActivity) getActivity()).onDialogClick(v.getId(), SettingsDialogFragment.class);
    }
}
