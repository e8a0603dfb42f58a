package com.dalrovel.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import com.dalrovel.unityactivity.GameActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XlPushTest
{
	static final long DAY = 24L * 60 * 60 * 1000;
	Application app;
	ShadowAlarmManager alarms;
	XlPushService service;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE));
		service = Robolectric.buildService(XlPushService.class).create().get();
		deliver();
	}

	/** Hands the service each intent that was started for it, as Android would. */
	void deliver()
	{
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
			service.onStartCommand(intent, 0, 1);
	}

	/** The alarm comes due: its broadcast reaches XlPushReceiver, which hands it to the service. */
	void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception
	{
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		deliver();
	}

	Notification posted(int id)
	{
		return shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	boolean kept(int id)
	{
		return XlPushMgr.getStore(app).contains("push_" + id);
	}

	@Test
	public void scheduledPushFiresAsANotification() throws Exception
	{
		long when = System.currentTimeMillis() + 2 * 60 * 1000;
		XlPushMgr.setPush(app, 5, "Energy", "Your energy is full", when, false);
		deliver();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(when, alarm.triggerAtTime);

		fire(alarm);
		Notification notification = posted(5);
		assertEquals("Energy", shadowOf(notification).getContentTitle());
		assertEquals("Your energy is full", shadowOf(notification).getContentText());
		assertEquals(GameActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(notification.contentIntent).isImmutable());
		assertFalse(kept(5));
	}

	@Test
	public void cancelledPushPostsNothing() throws Exception
	{
		XlPushMgr.setPush(app, 6, "Energy", "Full", System.currentTimeMillis() + 60000, false);
		deliver();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		XlPushMgr.cancelPush(app, 6);
		deliver();
		assertNull(alarms.getNextScheduledAlarm());
		assertFalse(kept(6));

		// Even an alarm that still came would find no timer.
		new XlPushReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		deliver();
		assertNull(posted(6));
	}

	@Test
	public void switchedOffAlarmPostsNothing() throws Exception
	{
		XlPushMgr.setPushSwitch(app, false);
		XlPushMgr.setPush(app, 7, "Energy", "Full", System.currentTimeMillis() + 60000, false);
		deliver();
		fire(alarms.getNextScheduledAlarm());
		assertNull(posted(7));
		assertFalse(XlPushMgr.getPushSwitch(app));
	}

	@Test
	public void pastTimeIsDropped() throws Exception
	{
		XlPushMgr.setPush(app, 8, "Late", "Too late", System.currentTimeMillis() - 1000, false);
		deliver();
		fire(alarms.getNextScheduledAlarm());
		assertNull(posted(8));
	}

	@Test
	public void dailyPushPostsAndMovesToTheNextDay() throws Exception
	{
		long when = System.currentTimeMillis() + 60000;
		XlPushMgr.setPush(app, 9, "Daily", "Your gift is ready", when, true);
		deliver();
		fire(alarms.getNextScheduledAlarm());
		assertEquals("Daily", shadowOf(posted(9)).getContentTitle());

		assertTrue(kept(9));

		// A daily time that has passed moves on by whole days to its next time.
		long past = System.currentTimeMillis() - 2 * DAY - 3600000;
		XlPushMgr.setPush(app, 9, "Daily", "Your gift is ready", past, true);
		assertEquals(past + 3 * DAY, alarms.getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void stoppedServiceRestartsWithItsKeptPushes() throws Exception
	{
		XlPushMgr.setPush(app, 10, "Energy", "Full", System.currentTimeMillis() + 60000, false);
		deliver();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		service.onDestroy();
		shadowOf(Looper.getMainLooper()).idle();

		// The restart broadcast starts the service again, and the new one reloads the kept push.
		Intent restart = shadowOf(app).getNextStartedService();
		assertEquals(XlPushService.class.getName(), restart.getComponent().getClassName());
		service = Robolectric.buildService(XlPushService.class, restart).create().startCommand(0, 1).get();
		deliver();
		fire(alarm);
		assertEquals("Energy", shadowOf(posted(10)).getContentTitle());
	}

	@Test
	public void serviceRestartsAfterTheSwitchWasSet() throws Exception
	{
		XlPushMgr.setPush(app, 12, "Daily", "Your gift is ready", System.currentTimeMillis() + 60000, true);
		XlPushMgr.setPushSwitch(app, false);
		XlPushMgr.setPushSwitch(app, true);
		deliver();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();

		// The switch is no push: the new service reloads the kept push and lists them all.
		service = Robolectric.buildService(XlPushService.class).create().get();
		XlPushMgr.startPushService(app, "xlPushMgr_intent_action_SHOWEVENTS");
		deliver();
		fire(alarm);
		assertEquals("Daily", shadowOf(posted(12)).getContentTitle());
	}

	@Test
	public void accessibilityServiceLogsPushesAndRecordsTheForegroundPackage()
	{
		XlPushMgr.setPush(app, 11, "Energy", "Full", System.currentTimeMillis() + 60000, false);
		deliver();
		ServiceController<XlPushAccessibilityService> controller = Robolectric.buildService(XlPushAccessibilityService.class).create();
		controller.get().onServiceConnected();
		deliver();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("XlPushService");
		assertTrue(logs.get(logs.size() - 1).msg.startsWith("on scheduled PushTimerEvent: 11 "));

		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
		event.setPackageName("com.example.game");
		controller.get().onAccessibilityEvent(event);
		assertTrue(XlPushAccessibilityService.isForeground("com.example.game"));
	}
}
