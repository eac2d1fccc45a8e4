package com.milenor.ige21lite;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Takes a view from its current height to h over the animation's duration, through its layout
 * params.
 */
public class ResizeAnimation extends Animation {
	private View mView;
	private int startHt;
	private int endHt;

	public ResizeAnimation(View v, int h) {
		mView = v;
		startHt = v.getHeight();
		endHt = h;
	}

	@Override
	protected void applyTransformation(float t, Transformation trans) {
		ViewGroup.LayoutParams lp = mView.getLayoutParams();
		lp.height = (int) (startHt + (endHt - startHt) * t);
		mView.setLayoutParams(lp);
	}
}
