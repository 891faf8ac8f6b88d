/*
 * Builds the shade picker at run time and forwards every click to GameActivity.onDialogClick. A
 * shade click first stores the shade through Preferences.setBgColor; cancel stores nothing.
 */
package fr.lorvazo.arithmetis.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import fr.lorvazo.arithmetis.GameActivity;
import fr.lorvazo.arithmetis.R;
import fr.lorvazo.arithmetis.Theme;
import fr.lorvazo.arithmetis.helpers.Preferences;

/**
 * Background shade choice, shown with the tag "bgcolor". One button per shade, Theme.BG50 to
 * Theme.BG900, painted in that shade and holding it as its tag.
 */
public class BgColorDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_bg_color, container, false);
        ViewGroup colors = (ViewGroup) rootView.findViewById(R.id.colors);
        for (int shade = Theme.BG50; shade <= Theme.BG900; shade++) {
            Button b = new Button(getActivity());
            // A generated id keeps a shade button from ever matching R.id.btn_cancel in onClick,
            // so the shade itself travels in the tag.
            b.setId(View.generateViewId());
            b.setTag(shade);
            b.setBackgroundResource(Theme.getBgColor(1, shade));
            b.setOnClickListener(this);
            colors.addView(b);
        }
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Any view but cancel is a shade button, whose tag holds the boxed Integer set in
        // onCreateView. MenuTest clicks child 8 and reads back shade 8.
        if (v.getId() != R.id.btn_cancel) {
            Preferences.setBgColor(getActivity(), (Integer) v.getTag());
        }
        ((GameActivity) getActivity()).onDialogClick(v.getId(), BgColorDialogFragment.class);
    }
}
