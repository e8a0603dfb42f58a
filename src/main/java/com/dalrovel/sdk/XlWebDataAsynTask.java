/*
 * Each execute call starts a new thread that runs get, then posts back to the activity's UI thread
 * to hide the optional loading dialog and call the listener. get opens the connection with
 * 10-second connect and read timeouts, reads the whole body and decodes it as UTF-8; any exception
 * is logged and gives an empty string.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a URL off the UI thread and hands the body to the listener on it; "" when the request
 * fails.
 */
public class XlWebDataAsynTask
{
	public interface OnLoginTaskListener
	{
		void onCompleted(String result);
	}

	final static String TAG = "XlWebDataAsynTask";
	Activity m_MainAC;
	boolean m_bShowLoading;
	OnLoginTaskListener m_OnLoginTaskListener = null;

	public XlWebDataAsynTask(Activity ac, boolean bShowLoading)
	{
		m_MainAC = ac;
		m_bShowLoading = bShowLoading;
	}

	/**
	 * With no listener, the result is discarded.
	 */
	public void setOnLoginTaskListener(OnLoginTaskListener listener)
	{
		m_OnLoginTaskListener = listener;
	}

	public void execute(final String kUrl)
	{
		if (m_bShowLoading)
			XlUtil.ShowLoadingProgress(m_MainAC, "loading");

		new Thread(new Runnable()
		{
			public void run()
			{
				final String kResult = get(kUrl);
				m_MainAC.runOnUiThread(new Runnable()
				{
					public void run()
					{
						// Already on the UI thread, the hide runs at once and before the listener,
						// so a listener that starts another loading task can show a new dialog.
						if (m_bShowLoading)
							XlUtil.HideLoadingProgress(m_MainAC);
						if (m_OnLoginTaskListener != null)
							m_OnLoginTaskListener.onCompleted(kResult);
					}
				});
			}
		}).start();
	}

	static String get(String kUrl)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection)new URL(kUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// getInputStream throws for HTTP status 400 and above, which ends in the catch and
			// gives "".
			try (InputStream in = conn.getInputStream())
			{
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				// read returns -1 at the end of the stream.
				for (int n; (n = in.read(buf)) > 0; )
					body.write(buf, 0, n);
				return body.toString("UTF-8");
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "request failed: " + kUrl + " " + e);
			return "";
		}
		finally
		{
			// The connection is released on both the success and the failure path.
			if (conn != null)
				conn.disconnect();
		}
	}
}
