/*
 * Runs float property animations on the one view given at construction. Each public method builds
 * an ObjectAnimator for a named view property ("translationX", "translationY" or "alpha") and
 * starts it at once. The overloads without an interpolator use accelerate-decelerate easing. An
 * optional listener is attached to get start and end events.
 */
package com.tortaria.chess.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * <p>Helper class for view animations</p>
 */
public class ViewAnimator {
	private final View v;

	public ViewAnimator(View v) {
		this.v = v;
	}

	public View getView() {
		return v;
	}

	/**
	 * A new interpolator is created on every call, so no instance is shared between animators.
	 */
	private ObjectAnimator getAnimator(View view, String type, int duration, Animator.AnimatorListener l, float... values) {
		return getAnimator(view, type, duration, l, new AccelerateDecelerateInterpolator(), values);
	}

	private ObjectAnimator getAnimator(View view, String type, int duration, Animator.AnimatorListener l, Interpolator interpolator, float... values) {

		// With a single value the animator runs from the property's current value to that value;
		// with two, for example 0f and 1f, it runs from the first to the second.
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, type, values);
		animator.setInterpolator(interpolator);
		animator.setDuration(duration);
		if (l != null) {
			animator.addListener(l);
		}
		return animator;
	}

	public void translateX(int duration, Animator.AnimatorListener l, float... values) {
		getAnimator(v, "translationX", duration, l, values).start();
	}

	public void translateY(int duration, Animator.AnimatorListener l, float... values) {
		getAnimator(v, "translationY", duration, l, values).start();
	}

	public void alpha(int duration, Animator.AnimatorListener l, float... values) {
		getAnimator(v, "alpha", duration, l, values).start();
	}

	public void translateX(int duration, Animator.AnimatorListener l, Interpolator interpolator, float... values) {
		getAnimator(v, "translationX", duration, l, interpolator, values).start();
	}

	public void translateY(int duration, Animator.AnimatorListener l, Interpolator interpolator, float... values) {
		getAnimator(v, "translationY", duration, l, interpolator, values).start();
	}

	public void alpha(int duration, Animator.AnimatorListener l, Interpolator interpolator, float... values) {
		getAnimator(v, "alpha", duration, l, interpolator, values).start();
	}

}
