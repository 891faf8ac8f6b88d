/*
 * Previews the token backgrounds that Theme gives each level. A slider picks a level, and four
 * sample tiles are redrawn with that level's drawables: two numbers, an operator and an equals
 * sign.
 */
package fr.lorvazo.arithmetis;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorsActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

	TextView tv0, tv00, tveq, tvplus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_colors);

		SeekBar seek = (SeekBar) findViewById(R.id.progress);
		// Progress 0 to 9 maps to levels 1 to 10, one full cycle of the ten-entry Theme tables.
		seek.setMax(9);
		seek.setOnSeekBarChangeListener(this);

		tv0 = (TextView) findViewById(R.id.pos1x1);
		tv00 = (TextView) findViewById(R.id.pos2x2);
		tvplus = (TextView) findViewById(R.id.pos2x1);
		tveq = (TextView) findViewById(R.id.pos1x2);

		// The tiles start with level 9 drawables, set directly here rather than from the slider's
		// progress.
		tv0.setBackgroundResource(Theme.getTokenBgNumber(9));
		tvplus.setBackgroundResource(Theme.getTokenBgOp(9));
		tv00.setBackgroundResource(Theme.getTokenBgNumber(9));
		tveq.setBackgroundResource(Theme.getTokenBgEq(9));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		Log.d("arith", "level " + (progress + 1));

		tv0.setBackgroundResource(Theme.getTokenBgNumber(progress + 1));
		tv00.setBackgroundResource(Theme.getTokenBgNumber(progress + 1));
		tvplus.setBackgroundResource(Theme.getTokenBgOp(progress + 1));
		tveq.setBackgroundResource(Theme.getTokenBgEq(progress + 1));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// NOP
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// NOP
	}
}
