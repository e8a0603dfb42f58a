/*
 * Tests the Firebase bridge for analytics, crash keys, push tokens, notifications, sign-in and
 * cloud save. The Firebase classes used here log their calls under tags such as FirebaseAnalytics
 * and Firebase, and the tests read those logs back. setUp fixes the remote config values, sets
 * XlAccountAPI's user id, which push registration and cloud save both use, turns events on, and
 * records storage callbacks as "id:ok:data". The push tests start a local server on port 18080 and
 * poll the log with await, because registration finishes off the main thread.
 */
package com.dalrovel.sdk.ibridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.aihelp.support.AIHelpSupport;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.server.XlServer;
import com.dalrovel.unityactivity.GameActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest
{
	Activity game;
	List<String> storage = new ArrayList<>();

	@Before
	public void setUp()
	{
		// Only the prediction_ keys with value "true" give an event at Init: churn is logged and
		// spend is not.
		FirebaseRemoteConfig.setRemoteValues(Map.of("prediction_churn", "true", "prediction_spend", "false", "other", "true"));
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		XlAccountAPI.Init(game);
		XlAccountAPI.m_kUserID = "user-1";
		Firebase.Init(game);
		Firebase.EventEnable();
		// Only the first len bytes of data are turned into text, so download results show the
		// saved content and uploads and deletes show nothing.
		Firebase.setOnEventListener((id, ok, data, len) -> storage.add(id + ":" + ok + ":" + new String(data, 0, len)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown()
	{
		// The user id and the messaging token are static, so they are cleared to keep one test's
		// push state out of the next.
		XlAccountAPI.m_kUserID = "";
		FirebaseMessaging.getInstance().deleteToken();
	}

	static List<String> log(String tag)
	{
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			lines.add(item.msg);
		return lines;
	}

	static void await(Supplier<Boolean> condition) throws InterruptedException
	{
		// Polls up to 500 times at 10 ms, about five seconds in all, and idles the main looper
		// each time so that callbacks posted from background threads can run. The final assert
		// fails if the condition never came true.
		for (int i = 0; i < 500 && !condition.get(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.get());
	}

	@Test
	public void analyticsRecordsEventsUntilDisabled() throws Exception
	{
		// Read straight after setUp, so these come from Init's remote config check.
		assertTrue(log("FirebaseAnalytics").contains("logEvent: prediction_churn {}"));
		assertFalse(log("FirebaseAnalytics").contains("logEvent: prediction_spend {}"));

		Firebase.logEvent("stage_clear", new JSONObject("{\"a\":\"x\",\"b\":2,\"c\":true}"));
		Firebase.EventAchievedLevel("5");
		Firebase.EventPayment(0.5f, "gem_100", "USD");
		Firebase.SetUserID("user-2");
		Firebase.EventDisable();
		Firebase.logEvent("after_disable");
		List<String> analytics = log("FirebaseAnalytics");
		// The boolean c is dropped from the logged parameters, and the string and number are kept.
		assertTrue(analytics.contains("logEvent: stage_clear {a=x, b=2}"));
		// One level call logs two events: levelup_ followed by the level with no parameters, and
		// level_up carrying the level.
		assertTrue(analytics.contains("logEvent: levelup_5 {}"));
		assertTrue(analytics.contains("logEvent: level_up {level=5}"));
		// The purchase event sends a quantity of 1 and the category IAP along with the price, item
		// and currency passed in.
		assertTrue(analytics.contains("logEvent: purchase {currency=USD, item_category=IAP, item_id=gem_100, quantity=1, value=0.5}"));
		assertTrue(analytics.contains("setUserId: user-2"));
		// After EventDisable, logEvent records nothing.
		assertFalse(analytics.contains("logEvent: after_disable {}"));
	}

	@Test
	public void crashReportingGetsKeysAndExceptions()
	{
		Firebase.SetGameStartCrashLog("acc-1", "srv-2", "chr-3");
		Firebase.SetCrashLog("stage", "12");
		Firebase.recordException(new IllegalStateException("boom"));
		List<String> crash = log("FirebaseCrashlytics");
		// Among the crash keys are the SDK version and the server id passed as the second
		// argument.
		assertTrue(crash.contains("setCustomKey: xlsdk_ver=5.9.1"));
		assertTrue(crash.contains("setCustomKey: ServerID=srv-2"));
		assertTrue(crash.contains("setCustomKey: stage=12"));
		assertTrue(crash.contains("recordException: java.lang.IllegalStateException: boom"));
	}

	@Test
	public void pushOnRegistersTheTokenAndOffClearsIt() throws Exception
	{
		HttpServer server = XlServer.start(18080);
		try
		{
			Firebase.EnablePush();
			shadowOf(Looper.getMainLooper()).idle();
			// Turning push on shows a toast that begins "Notifications on(".
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Notifications on("));
			String token = AIHelpSupport.getPushToken();
			assertFalse(token.isEmpty());

			// The messaging service gets the new token, as Android starts it.
			Intent newToken = shadowOf(game.getApplication()).getNextStartedService();
			// The service, started as Android would start it, stores the new token, and push then
			// counts as on.
			Robolectric.buildService(XlFirebaseMessagingService.class, newToken).create().startCommand(0, 1);
			assertEquals(token, Firebase.getTokenFromPrefs());
			assertTrue(Firebase.IsPushEnable());
			await(() -> log("Firebase").contains("Send fcm to system success!"));

			// Without a user id the server refuses the registration.
			Firebase.sendRegistrationToServer("");
			// With an empty user id the server refuses the registration, so the failure line is
			// logged.
			await(() -> log("Firebase").contains("Send fcm to system fail!"));

			Firebase.DisablePush();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Notifications off("));
			assertFalse(Firebase.IsPushEnable());
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void pushOnKeepsAndRegistersATokenMadeBeforeInit() throws Exception
	{
		// The messaging library made its token at app start, before Init, so nothing kept it.
		String token = FirebaseMessaging.getInstance().getToken().getResult();
		HttpServer server = XlServer.start(18080);
		try
		{
			Firebase.EnablePush();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(Firebase.IsPushEnable());
			// The token is sent as 8 and the user id as 9, both taken at the time EnablePush runs.
			assertTrue(log("Firebase").contains("http://127.0.0.1:18080/login?cmd=7&8=" + token + "&9=user-1"));
			await(() -> log("Firebase").contains("Send fcm to system success!"));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void pushOffRegistersAnEmptyToken() throws Exception
	{
		Firebase.saveTokenToPrefs("old-token");
		HttpServer server = XlServer.start(18080);
		try
		{
			// Unity calls from its own thread: what DisablePush hands to the UI thread waits for the looper.
			Thread unity = new Thread(Firebase::DisablePush);
			unity.start();
			unity.join();
			// Waits up to about five seconds for any URL to be logged, without idling the main
			// looper.
			for (int i = 0; i < 500 && log("Firebase").stream().noneMatch(line -> line.startsWith("http://")); i++)
				Thread.sleep(10);
			// Turning push off registers an empty token for the same user.
			assertTrue(log("Firebase").contains("http://127.0.0.1:18080/login?cmd=7&8=&9=user-1"));
			await(() -> log("Firebase").contains("Send fcm to system success!"));
			assertFalse(Firebase.IsPushEnable());
		}
		finally
		{
			server.stop(0);
		}
	}

	/** A remote message arrives, as Android hands it to the messaging service. */
	void receive(String title)
	{
		// The notification title and body arrive as gcm.notification.* extras on the messaging
		// event, as Android delivers them to the service.
		Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(game, XlFirebaseMessagingService.class)
				.putExtra("from", "sender").putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", "Double drops today");
		Robolectric.buildService(XlFirebaseMessagingService.class, message).create().startCommand(0, 1);
	}

	@Test
	public void remoteMessageIsShownAndCancelled()
	{
		receive("Event");

		NotificationManager manager = (NotificationManager)game.getSystemService(Context.NOTIFICATION_SERVICE);
		StatusBarNotification[] shown = shadowOf(manager).getActiveNotifications();
		// One message gives one active notification showing the message's title and body.
		assertEquals(1, shown.length);
		assertEquals("Event", shadowOf(shown[0].getNotification()).getContentTitle());
		assertEquals("Double drops today", shadowOf(shown[0].getNotification()).getContentText());
		// Android 12 refuses a PendingIntent without a mutability flag from an app that targets it.
		assertTrue(shadowOf(shown[0].getNotification().contentIntent).isImmutable());
		// Cancelling by the shown notification's id removes it.
		Firebase.CancelNotification(shown[0].getId());
		assertEquals(0, shadowOf(manager).getActiveNotifications().length);
	}

	@Test
	public void messagesInOneSecondEachGetANotification()
	{
		// Two messages back to back must leave two notifications, so the second must not reuse the
		// first one's id and replace it.
		receive("First");
		receive("Second");
		NotificationManager manager = (NotificationManager)game.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(manager).getActiveNotifications().length);
	}

	@Test
	public void signInFlows()
	{
		// Signing out first means the sequence starts from no user.
		FirebaseAuth.getInstance().signOut();
		Firebase.RegisterEmail("a@example.com", "secret1");
		Firebase.RegisterEmail("a@example.com", "secret2");
		// A second registration of a is refused, and so is b with a five-character password.
		Firebase.RegisterEmail("b@example.com", "short");
		Firebase.SignInWithEmail("a@example.com", "wrong!");
		Firebase.SignInWithEmail("a@example.com", "secret1");
		Firebase.SignInAnonymously();
		Firebase.LinkAnonymousWithEmail("c@example.com", "secret3");
		shadowOf(Looper.getMainLooper()).idle();
		// The anonymous user linked to c's email is the user now signed in.
		assertEquals("c@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
		// Only the last seven Firebase log lines are compared, so lines logged earlier in setUp do
		// not matter.
		assertEquals(List.of("createUserWithEmail:success", "createUserWithEmail:failure", "createUserWithEmail:failure",
				"signInWithEmail:failure", "signInWithEmail:success", "signInAnonymously:success", "linkWithCredential:success"), log("Firebase").subList(log("Firebase").size() - 7, log("Firebase").size()));

		Firebase.SignOut();
		assertNull(FirebaseAuth.getInstance().getCurrentUser());
	}

	@Test
	public void cloudSavePerAccount()
	{
		// Upload, download and delete of slot1 succeed in turn, reported with ids 1, 2 and 3 and
		// ok flag 1, and the download carries "save-1".
		Firebase.UploadData("save-1".getBytes(), 0, "slot1");
		shadowOf(Looper.getMainLooper()).idle();
		Firebase.DownloadData("slot1");
		shadowOf(Looper.getMainLooper()).idle();
		Firebase.DeleteData("slot1");
		shadowOf(Looper.getMainLooper()).idle();
		// After the delete, a download and a second delete both fail, and one idle delivers both
		// failures.
		Firebase.DownloadData("slot1");
		Firebase.DeleteData("slot1");
		shadowOf(Looper.getMainLooper()).idle();

		// Without a user id, upload and download fail during the call itself, before any idle.
		XlAccountAPI.m_kUserID = "";
		Firebase.UploadData("save-2".getBytes(), 0, "slot1");
		Firebase.DownloadData("slot1");
		// The full order: three successes, two failures after the delete, then two failures
		// without a user id.
		assertEquals(List.of("1:1:", "2:1:save-1", "3:1:", "2:0:", "3:0:", "1:0:", "2:0:"), storage);
	}
}
