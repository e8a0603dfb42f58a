/*
 * Fragment that builds its layout in code from its arguments Bundle. It reads the page group,
 * close command, url, skip flag and nav position, loads the url in a JavaScript-enabled WebView,
 * and stacks a dark grey button bar with the WebView in a white vertical layout. Both buttons hand
 * the group and close command to XlFirstViewAPI.RemoveFirstView, which takes the page down.
 */
package com.dalrovel.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * One notice page: its url in a WebView, with a bar that closes it and, for a skippable page, a
 * "not today" control. nav_pos 0 puts the bar on top, any other value at the bottom.
 */
public class XlFirstViewFragment extends Fragment
{
	final static String TAG = "XlFirstViewFragment";
	Activity m_MainAC;
	WebView m_WebView;
	Button m_CloseBtn;
	Button m_SkipBtn = null;

	/**
	 * Views are built with this activity, not with getActivity().
	 */
	public XlFirstViewFragment(Activity main_ac)
	{
		m_MainAC = main_ac;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The arguments must be set before the fragment is shown; without them this line throws,
		// and an int key that is absent reads as 0.
		Bundle b = getArguments();
		final String kGroup = b.getString(XlFirstViewAPI.FIRSTVIEW_JSONKEY_GROUP);
		final int nClose = b.getInt(XlFirstViewAPI.FIRSTVIEW_JSONKEY_CLOSE);

		LinearLayout root = new LinearLayout(m_MainAC);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		m_WebView = new WebView(m_MainAC);
		m_WebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser.
		m_WebView.setWebViewClient(new WebViewClient());
		m_WebView.loadUrl(b.getString(XlFirstViewAPI.FIRSTVIEW_JSONKEY_URL));

		LinearLayout bar = new LinearLayout(m_MainAC);
		bar.setBackgroundColor(Color.DKGRAY);
		// Only a skip value of exactly 1 adds the button; 0 or a missing key leaves Close alone on
		// the bar.
		if (b.getInt(XlFirstViewAPI.FIRSTVIEW_JSONKEY_SKIP) == 1)
		{
			m_SkipBtn = new Button(m_MainAC);
			m_SkipBtn.setText("Not today");
			m_SkipBtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The skip is recorded before the page is removed.
					XlFirstViewAPI.OnSaveSkipPage();
					XlFirstViewAPI.RemoveFirstView(kGroup, nClose);
				}
			});
			bar.addView(m_SkipBtn);
		}
		m_CloseBtn = new Button(m_MainAC);
		m_CloseBtn.setText("Close");
		m_CloseBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				XlFirstViewAPI.RemoveFirstView(kGroup, nClose);
			}
		});
		bar.addView(m_CloseBtn);

		// Height 0 with weight 1 gives the WebView all the height the bar leaves, at either end.
		LinearLayout.LayoutParams webLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
		// A missing nav_pos key reads as 0, so the bar goes on top.
		if (b.getInt(XlFirstViewAPI.FIRSTVIEW_JSONKEY_NAVPOS) == 0)
		{
			root.addView(bar);
			root.addView(m_WebView, webLp);
		}
		else
		{
			root.addView(m_WebView, webLp);
			root.addView(bar);
		}
		return root;
	}
}
