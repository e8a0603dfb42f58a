/*
 * Stand-in for the Unity engine's player activity: it sets UnityPlayer.currentActivity and shows a
 * plain view where the game would render.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		FrameLayout view = new FrameLayout(this);
		view.setBackgroundColor(Color.DKGRAY);
		setContentView(view);
	}
}
