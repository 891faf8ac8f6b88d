/*
 * Offers the score display choices and forwards the clicked id to GameActivity.onDialogClick. The
 * dialog stores nothing, so which collection and time span apply is whatever the activity makes of
 * that id.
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
 * Which scores the leaderboard shows: friends or everyone, over a day, a week or all time. Shown with the tag "setdisplay".
 */
public class ScoreSetDisplayDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_score_set_display, container, false);
        // The ids pair a collection, social or all, with a span of day, week or all time. That
        // gives six buttons and no cancel button.
        for (int id : new int[]{R.id.btn_social_day, R.id.btn_social_week, R.id.btn_social_alltime, R.id.btn_all_day, R.id.btn_all_week, R.id.btn_all_alltime}) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        ((GameActivity) getActivity()).onDialogClick(v.getId(), ScoreSetDisplayDialogFragment.class);
    }
}
