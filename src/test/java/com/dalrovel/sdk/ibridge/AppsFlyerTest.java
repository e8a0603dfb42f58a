/*
 * Checks that the AppsFlyer bridge does nothing while its dev key is empty and logs events under
 * the "AppsFlyer" tag once a key is given. The UID stays empty until Init receives a non-empty
 * key.
 */
package com.dalrovel.sdk.ibridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrovel.unityactivity.GameActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest
{
	static List<String> bridgeLog()
	{
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer"))
			lines.add(item.msg);
		return lines;
	}

	@Test
	public void withoutDevKeyEveryEventIsANoOpThenInitLogsEvents() throws Exception
	{
		Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		AppsFlyer.Init(game, "");
		AppsFlyer.AppsFlyerEvent("stage_clear", new JSONObject("{\"a\":\"x\"}"));
		// Exactly one line is logged, the warning, so the event sent before the key was given is
		// not logged.
		assertEquals(List.of("AppsFlyer is deactivate! DevKey is empty."), bridgeLog());
		assertEquals("", AppsFlyer.GetAppsFlyerUID());

		AppsFlyer.Init(game, "devkey");
		assertFalse(AppsFlyer.GetAppsFlyerUID().isEmpty());
		AppsFlyer.AppsFlyerEvent("stage_clear", new JSONObject("{\"a\":\"x\",\"b\":true,\"c\":2,\"d\":{\"e\":1},\"f\":1.5}"));
		AppsFlyer.AppsFlyerEventAchievedLevel("10");
		AppsFlyer.AppsFlyerEventInitiatedCheckOut(0.99f, "gem_100", "USD");
		AppsFlyer.AppsFlyerEventPayment(0.99f, "gem_100", "USD");
		// The logged parameters keep only the string and number values a, c and f. The boolean b
		// and the nested object d are left out.
		assertTrue(bridgeLog().contains("AppsFlyerEvent: stage_clear parm: {a=x, c=2, f=1.5}"));
	}
}
