package com.torbenix.grant;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import java.util.ArrayList;

/**
 * Headless fragment that asks for permissions, so the answer comes back here instead of to the
 * host activity, which Unity owns.
 */
public class GrantFragment extends Fragment
{
	static final String TAG = "GrantFragment";

	public static GrantFragment CreateGrantFragment(Activity activity)
	{
		FragmentManager fm = activity.getFragmentManager();
		GrantFragment fragment = (GrantFragment)fm.findFragmentByTag(TAG);
		if (fragment == null)
		{
			fragment = new GrantFragment();
			fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
			// Attach now, so a request made right after Initialize has a host.
			fm.executePendingTransactions();
		}
		return fragment;
	}

	public void ProcessRequests(ArrayList<String> permissions, int requestCode)
	{
		requestPermissions(permissions.toArray(new String[0]), requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		GrantManager.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
	}
}
