/*
 * Robolectric tests that run the first-view page sequence from start to finish. The game asks
 * XlAccountAPI to show a JSON list of pages. The test takes the activity intent this starts,
 * builds XlFirstViewActivity from it, then clicks each page's close or "not today" button and
 * checks which URL the web view loaded next. The current fragment and the argument list are static
 * on XlFirstViewAPI, so they carry over from test to test unless reset. Skips saved by the button
 * or by saveSkipPage carry over to a second opening within the same test.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.ViewGroup;

import com.dalrovel.unityactivity.GameActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class XlFirstViewTest
{
	/**
	 * Three pages in group "default", and only page 1 has skip 1. The first test expects page 2,
	 * which has skip 0, to have no skip button. Its finish event reports close value 3, the value
	 * of the last page closed.
	 */
	static final String PAGES = "[{\"idx\":1,\"url\":\"file:///android_asset/a.html\",\"group\":\"default\",\"close\":1,\"skip\":1,\"nav_pos\":0,\"nav_style\":0,\"reopen\":0},"
			+ "{\"idx\":2,\"url\":\"file:///android_asset/b.html\",\"group\":\"default\",\"close\":2,\"skip\":0,\"nav_pos\":1},"
			+ "{\"idx\":3,\"url\":\"file:///android_asset/c.html\",\"group\":\"default\",\"close\":3,\"skip\":0}]";
	/**
	 * Pages in two groups whose skip keys are the group name followed by idx, as in "logined23".
	 * Pages 21 and 23 can be skipped and page 22 cannot.
	 */
	static final String GROUPS = "[{\"idx\":21,\"url\":\"file:///android_asset/21.html\",\"group\":\"patched\",\"close\":5,\"skip\":1},"
			+ "{\"idx\":22,\"url\":\"file:///android_asset/22.html\",\"group\":\"patched\",\"close\":6},"
			+ "{\"idx\":23,\"url\":\"file:///android_asset/23.html\",\"group\":\"logined\",\"close\":7,\"skip\":1}]";
	Activity game;
	Intent started;
	/**
	 * Each listener event is stored as its name, a space and its arguments joined by commas, as in
	 * "firstview_finish default,3".
	 */
	List<String> events = new ArrayList<>();

	@Before
	public void setUp()
	{
		// These statics outlive each test's activity, so they are reset before a new game activity
		// is built.
		XlFirstViewAPI.m_FirstViewFragment = null;
		XlFirstViewAPI.m_JsonArgsList = new ArrayList<>();
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The finish event arrives through this listener, either after the result is returned or,
		// in fragment mode, directly.
		XlAccountAPI.Init(game).setOnEventListener((name, args) -> events.add(name + " " + String.join(",", args)));
	}

	/** Starts the first view as the game does and runs its activity as Android would. */
	ActivityController<XlFirstViewActivity> openFirstView(String pages)
	{
		XlAccountAPI.ShowFirstView(pages);
		// Robolectric only records the start-for-result call, so the intent is kept here and also
		// reused by returnResult as the request to answer.
		started = shadowOf(game).getNextStartedActivityForResult().intent;
		// setup() runs the activity through create, start and resume, and idling then lets the
		// posted load of the first page finish.
		ActivityController<XlFirstViewActivity> controller = Robolectric.buildActivity(XlFirstViewActivity.class, started).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Android hands the first view's result back to the game's activity. */
	void returnResult(XlFirstViewActivity activity)
	{
		// The first view's result code and intent are delivered to the game activity, and only
		// then does the finish event reach the listener in activity mode.
		shadowOf(game).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
	}

	static String shownUrl()
	{
		// Reads whichever fragment is current at call time, so after each close it reports the
		// page that replaced the old one.
		return shadowOf(XlFirstViewAPI.m_FirstViewFragment.m_WebView).getLastLoadedUrl();
	}

	/** Closes the current page through its bar, as the user would. */
	static void close(boolean bNotToday)
	{
		// true clicks the skip ("not today") button and false the close button. The idle lets the
		// next page load before the caller asserts.
		XlFirstViewFragment page = XlFirstViewAPI.m_FirstViewFragment;
		(bNotToday ? page.m_SkipBtn : page.m_CloseBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pagesShowOneByOneAndTheResultReachesTheGame()
	{
		XlFirstViewActivity activity = openFirstView(PAGES).get();
		assertEquals("file:///android_asset/a.html", shownUrl());
		// Page a is skipped for today, then b and c are closed in turn.
		close(true);
		assertEquals("file:///android_asset/b.html", shownUrl());
		assertNull(XlFirstViewAPI.m_FirstViewFragment.m_SkipBtn);
		close(false);
		assertEquals("file:///android_asset/c.html", shownUrl());
		close(false);

		// Closing the last page finishes the activity with RESULT_OK without any further call.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		returnResult(activity);
		// The event names the group and the close value of the last page closed: default and 3.
		assertEquals(List.of("firstview_finish default,3"), events);

		// The page dismissed with "not today" stays away for the rest of the day.
		openFirstView(PAGES);
		assertEquals("file:///android_asset/b.html", shownUrl());
	}

	@Test
	public void todaysSkipOutlivesAnExpiredOne()
	{
		// Page 23 was skipped on another day.
		XlFirstViewAPI.saveSkipPage(game, "logined23", XlFirstViewAPI.getDayOfYear() % 365 + 1);
		// Page 21 is skipped today and page 22 is closed. Page 23 is still shown, because its
		// saved skip is for another day.
		openFirstView(GROUPS);
		close(true);
		close(false);
		assertEquals("file:///android_asset/23.html", shownUrl());
		close(false);

		// On reopening, 21 stays hidden by today's skip and 22 comes first.
		openFirstView(GROUPS);
		assertEquals("file:///android_asset/22.html", shownUrl());
	}

	@Test
	public void finishNamesTheClosedPageWhenTheRestAreSkipped()
	{
		// With 23 skipped today, closing 21 and then 22 leaves no pages. The event reports 22's
		// close value 6 and not 23's close value of 7.
		XlFirstViewAPI.saveSkipPage(game, "logined23", XlFirstViewAPI.getDayOfYear());
		XlFirstViewActivity activity = openFirstView(GROUPS).get();
		close(false);
		close(false);
		returnResult(activity);
		assertEquals(List.of("firstview_finish patched,6"), events);
	}

	@Test
	public void turningThePhoneKeepsThePageShown()
	{
		ActivityController<XlFirstViewActivity> controller = openFirstView(PAGES);
		Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The rotation is applied as Android would apply it. The web view must then still report
		// page a as its last load.
		controller.configurationChange(turned);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/a.html", shownUrl());
	}

	@Test
	public void emptyListEndsAtOnce()
	{
		// An empty list finishes the activity at once, and no fragment is ever created.
		XlFirstViewActivity activity = openFirstView("[]").get();
		assertTrue(activity.isFinishing());
		assertNull(XlFirstViewAPI.m_FirstViewFragment);
	}

	@Test
	public void fragmentModeShowsThePagesInTheGameView()
	{
		// Fragment mode places the pages inside the given parent view instead of starting an
		// activity. Both statics are reset in finally so they cannot leak into other tests.
		XlAccountAPI.m_bIsFragment = true;
		XlAccountAPI.m_ParentView = (ViewGroup)game.findViewById(android.R.id.content);
		try
		{
			XlAccountAPI.ShowFirstView("[{\"idx\":9,\"url\":\"file:///android_asset/n.html\",\"group\":\"patched\",\"close\":4}]");
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(game, XlFirstViewAPI.m_FirstViewFragment.getActivity());
			assertEquals("file:///android_asset/n.html", shownUrl());
			close(false);
			// The finish event arrives on close without any activity result being passed on.
			assertEquals(List.of("firstview_finish patched,4"), events);
			assertNull(shadowOf(game).getNextStartedActivity());
		}
		finally
		{
			XlAccountAPI.m_bIsFragment = false;
			XlAccountAPI.m_ParentView = null;
		}
	}
}
