/*
 * Process-wide singleton that reads the essential permission list and all dialog texts from
 * resources and passes them to a new GrantDelegate. Initialize must run before
 * CheckEssentialPermission, because it sets the activity and context that CheckEssentialPermission
 * reads.
 */
package com.torbenix.lss;

import android.app.Activity;
import android.content.Context;

import com.torbenix.grant.GrantDelegate;

public class PermissionCheckUtils
{
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final PermissionCheckUtils mInstance = new PermissionCheckUtils();
	Activity mActivity = null;
	Context mContext = null;
	public static PermissionCheckUtils getInstance()
	{
		return mInstance;
	}

	public void Initialize(Activity activity)
	{
		mActivity = activity;
		// The application context is used for resource lookups, and the Activity itself is what
		// goes to GrantDelegate.
		mContext = activity.getApplicationContext();
	}

	public void CheckEssentialPermission(GrantDelegate.Callback cb)
	{
		String[] permissions = mContext.getResources().getStringArray(R.array.permission_essential);
		// Twelve texts in three groups of four, each with title, message, ok and cancel: the first
		// prompt, the reject prompt and the go-to-settings prompt.
		GrantDelegate.DialogSettings settings = new GrantDelegate.DialogSettings();
		settings.title = mContext.getString(R.string.permission_title);
		settings.msg = mContext.getString(R.string.permission_msg);
		settings.okBtn = mContext.getString(R.string.permission_btn_ok);
		settings.cancelBtn = mContext.getString(R.string.permission_btn_cancel);
		settings.rejectTitle = mContext.getString(R.string.permission_reject_title);
		settings.rejectMsg = mContext.getString(R.string.permission_reject_msg);
		settings.rejectOkBtn = mContext.getString(R.string.permission_reject_ok_btn);
		settings.rejectCancelBtn = mContext.getString(R.string.permission_reject_cancel_btn);
		settings.titleGoSet = mContext.getString(R.string.permission_go_setting_title);
		settings.msgGoSet = mContext.getString(R.string.permission_go_setting_msg);
		settings.okBtnGoSet = mContext.getString(R.string.permission_go_setting_ok);
		settings.cancelBtnGoSet = mContext.getString(R.string.permission_go_setting_cancel);

		// A fresh GrantDelegate handles each check, and its outcome reaches cb.
		new GrantDelegate().checkPermission(mActivity, settings, permissions, cb);
	}
}
