/*
 * Shows one randomly chosen frame animation as the background of an image view and closes the
 * activity when it ends or when the screen is touched. onCreate gets the drawable from
 * getRandomAnim and wraps it in CustomAnimDrawable. The wrapper's listener shows a hint toast at
 * start and finishes the activity at the end. Playback is started 200 ms later through a Handler.
 */
package edu.evmenex.lib;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import edu.evmenex.lib.widget.CustomAnimDrawable;

import java.util.Random;

public class AnimationActivity extends Activity {

	private CustomAnimDrawable mAnimation = null;
	private ImageView mAnimationImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.animation);	

		mAnimationImageView = (ImageView) findViewById(R.id.little_library_animation);
		mAnimationImageView.setBackgroundResource(R.drawable.breakdance);

		AnimationDrawable anim = getRandomAnim();
		// Plays the frames once instead of looping.
		anim.setOneShot(true);
		mAnimation = new CustomAnimDrawable(anim);
		mAnimation.setAnimationListener(new CustomAnimDrawable.AnimationDrawableListener() {
			@Override
			public void onAnimationStart(AnimationDrawable animation) {			
				Toast.makeText(getApplicationContext(), "点击窗口外部关闭窗口", Toast.LENGTH_SHORT).show(); 
			}

			@Override
			public void onAnimationEnd(AnimationDrawable animation) {
				AnimationActivity.this.finish();
			}

		});  	 		   

		// Replaces the placeholder background set earlier with the same object that was passed to
		// the wrapper.
		mAnimationImageView.setBackgroundDrawable(anim);

		// start slightly later so the drawable is attached before it runs
		final Runnable r = new Runnable() {
			public void run() {
				mAnimation.start();
			}//结束run()方法
		};

		new Handler().postDelayed(r, 200);
	}	

	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		// Any touch event reaching the activity closes it, and returning true marks the event as
		// consumed.
		this.finish();

		return true;
	}		

	/**
	 * ---produce a random integer between two num [low,high] 
	 */
	private int getRandomNumber(int low, int high){    
		Random r = new Random();
		int rnum = r.nextInt(high);
		// For low=1, high=9, nextInt gives 0..8, so 0..8 % 9 + 1 yields 1..9.
		int result = rnum % (high - low + 1) + low;

		return result;
	}

	private AnimationDrawable getRandomAnim() {
		int r = getRandomNumber(1, 9);
		int id;

		// randomly pick an anim
		switch(r) {
		case 1: id = R.drawable.breakdance; break;
		case 2: id = R.drawable.chin; break;
		case 3: id= R.drawable.drifting; break;
		case 4: id = R.drawable.forward; break;
		case 5: id = R.drawable.muscle; break;
		case 6: id = R.drawable.sneaking; break;  
		case 7: id = R.drawable.swing; break;
		case 8: id = R.drawable.tu_typing; break;
		case 9: id = R.drawable.winding; break; 
		default: id = R.drawable.breakdance; break;
		}

		// The cast requires each listed resource to be an AnimationDrawable.
		AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(id);
		return anim;
	}

}
