package edu.evmenex.lib.widget;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays an AnimationDrawable and tells a listener when it starts and, once all its frames'
 * durations have passed, when it ends.
 */
public class CustomAnimDrawable {

	public interface AnimationDrawableListener {
		void onAnimationStart(AnimationDrawable animation);

		void onAnimationEnd(AnimationDrawable animation);
	}

	private final AnimationDrawable mAnimation;
	private AnimationDrawableListener mListener;

	public CustomAnimDrawable(AnimationDrawable animation) {
		mAnimation = animation;
	}

	public void setAnimationListener(AnimationDrawableListener listener) {
		mListener = listener;
	}

	public void start() {
		mAnimation.start();
		if (mListener == null) {
			return;
		}
		mListener.onAnimationStart(mAnimation);
		int duration = 0;
		for (int i = 0; i < mAnimation.getNumberOfFrames(); i++) {
			duration += mAnimation.getDuration(i);
		}
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				mListener.onAnimationEnd(mAnimation);
			}
		}, duration);
	}
}
