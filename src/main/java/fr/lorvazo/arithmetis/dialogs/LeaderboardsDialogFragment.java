/*
 * Builds the leaderboard menu, whose first button names the current level. Every click, cancel
 * included, is passed unchanged to GameActivity.onDialogClick together with this class.
 */
package fr.lorvazo.arithmetis.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.lorvazo.arithmetis.GameActivity;
import fr.lorvazo.arithmetis.R;

/**
 * Leaderboard choice: the current level's (int argument "level"), all levels, or which scores
 * to show. Shown with the tag "lboards".
 */
public class LeaderboardsDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_leaderboards, container, false);
        TextView btn_at_level = (TextView) rootView.findViewById(R.id.btn_at_level);
        // getArguments must not be null here, and a missing "level" key reads as 0 through the
        // level_x format.
        btn_at_level.setText(String.format(getString(R.string.level_x), getArguments().getInt("level")));
        for (int id : new int[]{R.id.btn_at_level, R.id.btn_all_levels, R.id.btn_set_display, R.id.btn_cancel}) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        ((GameActivity) getActivity()).onDialogClick(v.getId(), LeaderboardsDialogFragment.class);
    }
}
