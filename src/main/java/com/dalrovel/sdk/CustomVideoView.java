package com.dalrovel.sdk;

import android.content.Context;
import android.widget.VideoView;

/** The VideoView that XlPlayVideo lays over the game. */
public class CustomVideoView extends VideoView
{
	public CustomVideoView(Context context)
	{
		super(context);
	}
}
