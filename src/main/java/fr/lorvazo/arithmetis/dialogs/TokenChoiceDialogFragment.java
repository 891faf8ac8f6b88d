package fr.lorvazo.arithmetis.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import fr.lorvazo.arithmetis.Coins;
import fr.lorvazo.arithmetis.GameActivity;
import fr.lorvazo.arithmetis.R;
import fr.lorvazo.arithmetis.Theme;

/**
 * Joker choice: one button per number from 0 to the int argument "level", shown with the tag
 * "tokenchoice". The tutorial also shows it: there a click only closes it.
 */
public class TokenChoiceDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_token_choice, container, false);
        // The dropped token has already left the hand, so a number must be chosen.
        setCancelable(false);
        ViewGroup numbers = (ViewGroup) rootView.findViewById(R.id.numbers);
        int level = getArguments().getInt("level");
        for (int n = 0; n <= level; n++) {
            Button b = new Button(getActivity());
            b.setText(String.valueOf(n));
            b.setBackgroundResource(Theme.getTokenBg500(level));
            b.setOnClickListener(this);
            numbers.addView(b);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (getActivity() instanceof GameActivity) {
            ((GameActivity) getActivity()).tokenChosen(((Button) v).getText().toString(), Coins.CHANGE_COST);
        } else {
            dismiss();
        }
    }
}
