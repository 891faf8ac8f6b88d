/*
 * Holds a game's score and level and shows them in three text views. Only points and level are
 * serialized; the context and views are transient. add raises the score at once, then animates the
 * shown total up while the gain label counts down to zero.
 */
package fr.lorvazo.arithmetis;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;

public class Points implements Serializable {
	public int points;
	public int level;

	/**
	 * After deserialization these are null, so redraw and add fail until they are set again.
	 */
	transient Context context;
	transient TextView pointsView;
	transient TextView addpointsView;
	transient TextView levelView;
	
	public Points(Context ctx, TextView pView, TextView addpView, TextView lView) {
		this.context = ctx;
		this.addpointsView = addpView;
		this.pointsView = pView;
		this.levelView = lView;
		
		this.points = 0;
		this.level = 1;
		
		redraw();
	}
	
	public void redraw() {
		this.pointsView.setText(""+this.points);
		this.levelView.setText(String.format(this.context.getResources().getString(R.string.level_x), this.level));
	}

	public void redrawLevel() {
		this.levelView.setText(String.format(this.context.getResources().getString(R.string.level_x), this.level));
	}

	public void add(int p, int multi) {
		// Example: p 5 and multi 3 gives n 15 and the label "+ 5x3".
		final int n = p * multi;
		final int old = this.points;
		points += n;
		
		if (multi>1) {
			addpointsView.setText("+ "+p+"x"+multi);
		} else {
			addpointsView.setText("+"+p);
		}

        ValueAnimator animator = new ValueAnimator();
        // Counts the shown total from old to new over one second after a half-second delay,
        // rounding each frame to an integer.
        animator.setObjectValues(old, this.points);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        	@Override
        	public void onAnimationUpdate(ValueAnimator animation) {
        		pointsView.setText(String.valueOf(animation.getAnimatedValue()));
        	}
        });
        animator.setEvaluator(new TypeEvaluator<Integer>() {
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                return Math.round(startValue + (endValue - startValue) * fraction);
            }
        });
        animator.setDuration(1000);
        animator.setStartDelay(500);
        
        ValueAnimator addAnimator = new ValueAnimator();
        // Runs alongside the total and counts the gain from n down to 0. At "+0" the label is
        // hidden and the total recentred; with n of 0 the first frame already hides it.
        addAnimator.setObjectValues(n, 0);
        addAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        	@Override
        	public void onAnimationUpdate(ValueAnimator animation) {
        		String s = "+" + animation.getAnimatedValue();
        		if ("+0".equals(s)) {
        			addpointsView.setVisibility(View.GONE);
        			pointsView.setGravity(Gravity.CENTER);
        		} else {
        			addpointsView.setText(s);
        		}
        	}
        });
        addAnimator.setEvaluator(new TypeEvaluator<Integer>() {
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                return Math.round(startValue + (endValue - startValue) * fraction);
            }
        });
        addAnimator.setDuration(1000);
        addAnimator.setStartDelay(500);

        // The label is shown and the total right-aligned for the animation; the listener above
        // undoes both when the count ends.
        addpointsView.setVisibility(View.VISIBLE);
        pointsView.setGravity(Gravity.RIGHT);
        
        animator.start();
        addAnimator.start();
	}
}
