/*
 * Singleton helper that builds a progress bar and view animations. Each tween setter builds its
 * Animation and passes it to StartEndless, which sets the duration, an infinite repeat and the
 * repeat mode, then starts it on the view. SetFrameAnimByAssets decodes every image in an asset
 * folder into an AnimationDrawable and starts it looping on an ImageView.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** The animations around XlPlayVideo's video; each one runs until its view goes. */
public class XlAnimate
{
	final static String TAG = "XlAnimate";
	final static int FRAME_DURATION = 100;
	static XlAnimate m_Inst = null;

	public static XlAnimate getInstance()
	{
		if (m_Inst == null)
			m_Inst = new XlAnimate();
		return m_Inst;
	}

	/** A horizontal bar from 0 to 100 placed at those pixels in the group. */
	public ProgressBar SetProgressBar(Activity ac, ViewGroup parent, int left, int top, int width, int height)
	{
		// The horizontal style attribute gives a determinate bar; the default ProgressBar style
		// would be a spinner.
		ProgressBar bar = new ProgressBar(ac, null, android.R.attr.progressBarStyleHorizontal);
		bar.setMax(100);
		bar.setProgress(0);
		// The position comes from setX/setY in pixels, and the layout params carry only the size.
		bar.setX(left);
		bar.setY(top);
		parent.addView(bar, new ViewGroup.LayoutParams(width, height));
		return bar;
	}

	public void SetAlphaAnim(View view, float alpha, long ms)
	{
		// REVERSE fades from fully opaque to alpha and back. For example, alpha 0.3 at 500 ms is a
		// one-second pulse.
		StartEndless(view, new AlphaAnimation(1.0f, alpha), ms, Animation.REVERSE);
	}

	public void SetScaleAnim(View view, float sx, float sy, long ms)
	{
		// The pivots at 0.5 RELATIVE_TO_SELF scale about the view's centre.
		StartEndless(view, new ScaleAnimation(1.0f, sx, 1.0f, sy, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f), ms, Animation.REVERSE);
	}

	public void SetRotateAnim(View view, long ms)
	{
		Animation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// Linear timing keeps the turn speed even, so the jump from 360 back to 0 on RESTART shows
		// no easing pause.
		anim.setInterpolator(new LinearInterpolator());
		StartEndless(view, anim, ms, Animation.RESTART);
	}

	public void SetTranslateAnim(View view, float from, float to, long ms)
	{
		// Only x moves: from and to are pixel offsets from the view's laid-out position, and both
		// y deltas are 0.
		StartEndless(view, new TranslateAnimation(from, to, 0f, 0f), ms, Animation.REVERSE);
	}

	void StartEndless(View view, Animation anim, long ms, int repeatMode)
	{
		anim.setDuration(ms);
		// ms is one pass; under REVERSE every second pass plays backwards.
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(repeatMode);
		view.startAnimation(anim);
	}

	/** Plays the images of the assets folder, in name order, as a looping frame animation. */
	public void SetFrameAnimByAssets(Activity ac, ImageView view, String folder)
	{
		AnimationDrawable frames = new AnimationDrawable();
		try
		{
			String[] names = ac.getAssets().list(folder);
			// Names sort as strings, so "frame10" comes before "frame2" unless the numbers are
			// zero-padded.
			Arrays.sort(names);
			for (String name : names)
			{
				try (InputStream in = ac.getAssets().open(folder + "/" + name))
				{
					Drawable frame = Drawable.createFromStream(in, name);
					// A file that does not decode as an image gives null and adds no frame.
					if (frame != null)
						frames.addFrame(frame, FRAME_DURATION);
				}
			}
		}
		catch (IOException e)
		{
			// A missing folder leaves no frames, but the empty drawable is still set and started,
			// so nothing shows.
			Log.i(TAG, "frames not found: " + folder);
		}
		// Each frame shows for FRAME_DURATION, 100 ms, so ten images loop once a second.
		frames.setOneShot(false);
		view.setImageDrawable(frames);
		frames.start();
	}
}
