/*
 * Tests XlPlayVideo, a singleton that lays a video view and its controls over the game's content
 * view and reports the end of playback through its listener. Tests idle the main looper after Play
 * before checking the overlay. When playback ends, the overlay is removed, content keeps only its
 * original child, m_bIsPlaying turns false and one finish event is sent; assertFinished checks all
 * of these. The skip mode decides whether the video ends by a skip button, by a tap, by a tap that
 * only reveals the button, or not at all by the user. The animation mode decides what is drawn
 * over the video.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalrovel.unityactivity.GameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XlPlayVideoTest
{
	Activity game;
	ViewGroup content;
	XlPlayVideo video;
	String file;
	List<String> events = new ArrayList<>();

	@Before
	public void setUp() throws IOException
	{
		XlPlayVideo.m_Inst = null;
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		content = game.findViewById(android.R.id.content);
		video = XlPlayVideo.getInstance(game);
		video.setOnEventListener((key, values) -> events.add(key));
		// A 16-byte file under external files, so that Play finds an existing file to open.
		file = new File(game.getExternalFilesDir(null), "intro.mp4").getPath();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(new byte[16]);
		}
	}

	void touch(View view)
	{
		// Down and up at (5,5) with the same timestamps are sent straight to the view, which its
		// listeners treat as a tap. The idle lets any reaction posted to the main looper run.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	void assertFinished()
	{
		// Exactly one finish event, the overlay gone so that only the game's original child
		// remains, and playing stopped.
		assertEquals(List.of(XlPlayVideo.VIDEO_EVENT_FINISH), events);
		assertEquals(1, content.getChildCount());
		assertTrue(!video.m_bIsPlaying);
	}

	@Test
	public void skipButtonStopsTheVideo()
	{
		video.Play(file, XlPlayVideo.SKIP_MODE_SKIP_BUTTON, false, "");
		shadowOf(Looper.getMainLooper()).idle();
		// The overlay is added as content's second child and spans the full width when no position
		// is given.
		assertEquals(2, content.getChildCount());
		assertEquals(content.getChildAt(1), video.m_VideoLayout);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.m_VideoLayout.getLayoutParams().width);
		// The video URI is the path exactly as passed to Play.
		assertEquals(file, shadowOf(video.m_VideoView).getVideoURIString());
		assertTrue(video.m_VideoView.isPlaying());
		assertEquals(View.VISIBLE, video.m_Skipbtn.getVisibility());

		video.m_Skipbtn.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFinished();
	}

	@Test
	public void positionedPlayWithSubtitlesPausesAndResumes() throws IOException
	{
		File subtitle = new File(game.getFilesDir(), "intro.vtt");
		try (FileOutputStream out = new FileOutputStream(subtitle))
		{
			out.write("WEBVTT\n\n00:00.000 --> 00:01.000\nHello\n".getBytes());
		}
		// This overload places the video at x 40 and y 60 with width 320 and height 180, as the
		// asserts below check for x, y and width, and then takes the subtitle path.
		video.Play(file, XlPlayVideo.SKIP_MODE_NO_SKIP, true, 40, 60, 320, 180, subtitle.getPath());
		shadowOf(Looper.getMainLooper()).idle();
		// Any log line starting with "Can't find Subtitle" fails the test, so the written subtitle
		// file must be found.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(XlPlayVideo.TAG))
			assertTrue(item.msg, !item.msg.startsWith("Can't find Subtitle"));
		assertEquals(40f, video.m_VideoLayout.getX(), 0);
		assertEquals(60f, video.m_VideoLayout.getY(), 0);
		assertEquals(320, video.m_VideoLayout.getLayoutParams().width);
		// SKIP_MODE_NO_SKIP hides the button, and a tap below sends no event.
		assertEquals(View.GONE, video.m_Skipbtn.getVisibility());
		video.Pause();
		assertTrue(!video.m_VideoView.isPlaying());
		video.Resume();
		assertTrue(video.m_VideoView.isPlaying());
		touch(video.m_VideoView);
		assertTrue(events.isEmpty());
	}

	@Test
	public void touchModes()
	{
		// In touch-to-skip mode a single tap on the video ends it.
		video.Play(file, XlPlayVideo.SKIP_MODE_TOUCH_TO_SKIP, false, "");
		shadowOf(Looper.getMainLooper()).idle();
		touch(video.m_VideoView);
		assertFinished();

		// The singleton keeps the same listener, so earlier events are cleared before the second
		// mode is tried.
		events.clear();
		// Here the first tap only reveals the hidden skip button and does not end the video.
		video.Play(file, XlPlayVideo.SKIP_MODE_CLICK_TO_SHOW_BUTTON, false, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, video.m_Skipbtn.getVisibility());
		touch(video.m_VideoView);
		assertEquals(View.VISIBLE, video.m_Skipbtn.getVisibility());
		assertTrue(events.isEmpty());
	}

	@Test
	public void missingFileFinishesAtOnce()
	{
		// A path that does not exist sends the finish event during Play itself, with no idle, and
		// no layout is ever built.
		video.Play(new File(game.getFilesDir(), "none.mp4").getPath(), XlPlayVideo.SKIP_MODE_SKIP_BUTTON, false, "");
		assertEquals(List.of(XlPlayVideo.VIDEO_EVENT_FINISH), events);
		assertEquals(1, content.getChildCount());
		assertNull(video.m_VideoLayout);
	}

	@Test
	public void patchModeShowsSpritesAndAdvancesTheBar()
	{
		// Patch is the animation mode a fresh instance starts in.
		assertEquals(XlPlayVideo.ANIM_MODE_PATCH, video.m_nAnimMode);
		video.Play(file, XlPlayVideo.SKIP_MODE_SKIP_BUTTON, false, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(video.m_SpriteView.getDrawable() != null);
		assertTrue(video.m_ScaleView.getAnimation() != null);
		assertEquals(100, video.m_ProgressBar.getMax());
		int nBefore = video.m_ProgressBar.getProgress();
		// The bar gains one step a second, so three seconds add exactly 3 out of the maximum of
		// 100.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(nBefore + 3, video.m_ProgressBar.getProgress());
		// SetProgress replaces the timer's value outright.
		video.SetProgress(40);
		assertEquals(40, video.m_ProgressBar.getProgress());
	}

	@Test
	public void stoppedVideosTimerEndsWithIt()
	{
		video.Play(file, XlPlayVideo.SKIP_MODE_SKIP_BUTTON, false, "");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The first video stops after two seconds of counting.
		video.Stop();
		video.Play(file, XlPlayVideo.SKIP_MODE_SKIP_BUTTON, false, "");
		// The new Play resets the bar to 0 before any idle.
		assertEquals(0, video.m_ProgressBar.getProgress());
		shadowOf(Looper.getMainLooper()).idle();
		int nBefore = video.m_ProgressBar.getProgress();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// One step a second: the stopped video's timer no longer counts along.
		assertEquals(nBefore + 3, video.m_ProgressBar.getProgress());
	}

	@Test
	public void touchStartModeStopsOnThePulsingImage()
	{
		// The mode is set before Play so that the overlay is built with the pulsing image.
		video.m_nAnimMode = XlPlayVideo.ANIM_MODE_TOUCHSTART;
		video.Play(file, XlPlayVideo.SKIP_MODE_NO_SKIP, false, "");
		shadowOf(Looper.getMainLooper()).idle();
		// A click on that image ends the video even though the skip mode forbids skipping.
		video.m_AlphaView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFinished();
	}
}
