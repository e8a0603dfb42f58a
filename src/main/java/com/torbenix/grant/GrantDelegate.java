package com.torbenix.grant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one permission check through its stages: a silent check, an explanation dialog, the system
 * prompt, then an offer to open app settings. Use one instance per request. Because every result
 * path clears mCallback, only the first outcome reaches the Callback.
 */
public class GrantDelegate {

    /**
     * Holds the permissions still waiting for an answer in the current round. Each GrantCallback
     * moves an entry out, and an empty list ends the round. Denied entries are moved back in
     * before the next round, so the lists never share an entry.
     */
    private ArrayList<String> mCheckingPermissions = new ArrayList<>();
    private ArrayList<String> mDenyPermissions = new ArrayList<>();
    private ArrayList<String> mDenyNeverAskPermissions = new ArrayList<>();

    private Callback mCallback = null;

    private Activity mActivity = null;
    private boolean mShouldFragmentHandle = false;

    private DialogSettings mDialogSettings = null;
    private static ArrayList<GrantDelegate> mWaitResumeDelegate;


    public static class DialogSettings {
        public String title = "";
        public String msg = "";
        public String okBtn = "";
        public String cancelBtn = "";
        public String rejectTitle = "";
        public String rejectMsg = "";
        public String rejectOkBtn = "";
        public String rejectCancelBtn = "";
        public String titleGoSet = "";
        public String msgGoSet = "";
        public String okBtnGoSet = "";
        public String cancelBtnGoSet = "";
    }

    /**
     * The host must call this when its activity resumes. Each delegate that sent the user to
     * settings is re-checked on the main thread, then the list is dropped. Until then the static
     * list keeps those delegates and their activities reachable.
     */
    public static void onResume() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mWaitResumeDelegate) {
                    for (GrantDelegate delegate : mWaitResumeDelegate) {
                        delegate.onSettingBack();
                    }

                    mWaitResumeDelegate.clear();
                    mWaitResumeDelegate = null;
                }
            }
        });


    }

    private static boolean isVersion23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private void clearPermissions() {
        mDenyNeverAskPermissions.clear();
        mDenyPermissions.clear();
    }

    private GrantDelegate setFragmentHandle(boolean shouldHandle) {
        this.mShouldFragmentHandle = shouldHandle;
        return this;
    }

    /**
     * Nothing happens without a "permissions" array, and no response is ever sent for cbid. Dialog
     * texts missing from settings stay empty. A malformed text stops reading the rest, which also
     * stay empty. The outcome is sent as "ret": "0" for granted, "1" for denied, "2" for denied
     * with never-ask.
     */
    public static void checkPermission(Activity activity, final int cbid, JSONObject settings, boolean shouldFragmentHandle) {
        String[] permissions;
        try {
            if (!settings.has("permissions")) {
                return;
            }

            JSONArray jsonPermissions = settings.getJSONArray("permissions");
            permissions = new String[jsonPermissions.length()];
            for (int i = 0; i < jsonPermissions.length(); ++i) {
                permissions[i] = jsonPermissions.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        DialogSettings dialogSettings = new DialogSettings();
        try {
            if (settings.has("title")) {
                dialogSettings.title = settings.getString("title");
            }

            if (settings.has("msg")) {
                dialogSettings.msg = settings.getString("msg");
            }

            if (settings.has("okBtn")) {
                dialogSettings.okBtn = settings.getString("okBtn");
            }

            if (settings.has("cancelBtn")) {
                dialogSettings.cancelBtn = settings.getString("cancelBtn");
            }

            if (settings.has("rejectTitle")) {
                dialogSettings.rejectTitle = settings.getString("rejectTitle");
            }

            if (settings.has("rejectMsg")) {
                dialogSettings.rejectMsg = settings.getString("rejectMsg");
            }

            if (settings.has("rejectOkBtn")) {
                dialogSettings.rejectOkBtn = settings.getString("rejectOkBtn");
            }

            if (settings.has("rejectCancelBtn")) {
                dialogSettings.rejectCancelBtn = settings.getString("rejectCancelBtn");
            }

            if (settings.has("titleGoSet")) {
                dialogSettings.titleGoSet = settings.getString("titleGoSet");
            }

            if (settings.has("msgGoSet")) {
                dialogSettings.msgGoSet = settings.getString("msgGoSet");
            }

            if (settings.has("okBtnGoSet")) {
                dialogSettings.okBtnGoSet = settings.getString("okBtnGoSet");
            }

            if (settings.has("cancelBtnGoSet")) {
                dialogSettings.cancelBtnGoSet = settings.getString("cancelBtnGoSet");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


       // shouldFragmentHandle only affects the system request in requestPermission.
       new GrantDelegate().setFragmentHandle(shouldFragmentHandle).checkPermission(activity, dialogSettings, permissions, new Callback() {
            @Override
            public void onGranted() {
                try {
                    JSONObject result = new JSONObject();
                    result.put("ret", "0");
                    GrantPlugin.onAsyncCallResponse(cbid, result, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDeny() {
                try {
                    JSONObject result = new JSONObject();
                    result.put("ret", "1");
                    GrantPlugin.onAsyncCallResponse(cbid, result, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDenyNeverAsk() {
                try {
                    JSONObject result = new JSONObject();
                    result.put("ret", "2");
                    GrantPlugin.onAsyncCallResponse(cbid, result, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void checkPermission(Activity activity, DialogSettings settings, String[] permissions, Callback callback, boolean shouldFragmentHandle) {
        new GrantDelegate().setFragmentHandle(shouldFragmentHandle).checkPermission(activity, settings, permissions, callback);
    }

    public void checkPermission(Activity activity, DialogSettings settings, String[] permissions, Callback callback) {
        this.mActivity = activity;
        this.mCallback = callback;
        this.mDialogSettings = settings;

        // Adds rather than replaces the list, so reusing an instance would merge the new
        // permissions with any left over.
        mCheckingPermissions.addAll(Arrays.asList(permissions));

        checkPermission();
    }

    /**
     * Runs when the explanation dialog is declined. It re-checks and reports the outcome with no
     * further dialogs. Never-ask wins over a plain denial.
     */
    private void checkPermissionCallback() {
        String[] permissions = listToArray(mCheckingPermissions);
        GrantManager.checkPermissions(mActivity, permissions, new GrantCallback() {
            @Override
            public void onGranted(String permission) {
                Log.d("Unity", "onGranted:" + permission);
                mCheckingPermissions.remove(permission);

                if (mCheckingPermissions.size() == 0) {
                    checkRequestCallback();
                }
            }

            @Override
            public void onDeny(String permission) {
                Log.d("Unity", "onDeny:" + permission);
                mCheckingPermissions.remove(permission);
                mDenyPermissions.add(permission);

                if (mCheckingPermissions.size() == 0) {
                    checkRequestCallback();
                }
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                Log.d("Unity", "onDenyNeverAsk:" + permission);
                mCheckingPermissions.remove(permission);
                mDenyNeverAskPermissions.add(permission);

                if (mCheckingPermissions.size() == 0) {
                    checkRequestCallback();
                }
            }
        });
    }

    /**
     * First pass checks status without prompting. Any denial leads to the explanation dialog, and
     * all granted reports success.
     */
    private void checkPermission() {
        String[] permissions = listToArray(mCheckingPermissions);
        GrantManager.checkPermissions(mActivity, permissions, new GrantCallback() {
            @Override
            public void onGranted(String permission) {
                Log.d("Unity", "onGranted:" + permission);
                mCheckingPermissions.remove(permission);

                if (mCheckingPermissions.size() == 0) {
                    checkResult();
                }
            }

            @Override
            public void onDeny(String permission) {
                Log.d("Unity", "onDeny:" + permission);
                mCheckingPermissions.remove(permission);
                mDenyPermissions.add(permission);

                if (mCheckingPermissions.size() == 0) {
                    checkResult();
                }
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                Log.d("Unity", "onDenyNeverAsk:" + permission);
                mCheckingPermissions.remove(permission);
                mDenyNeverAskPermissions.add(permission);

                if (mCheckingPermissions.size() == 0) {
                    checkResult();
                }
            }
        });
    }

    private void requestPermission() {
        // Below API 23 there is no runtime prompt, so success is reported directly. The same
        // happens when ActivityCompat.requestPermissions cannot be found at runtime.
        if (isVersion23() && checkRequestPermissionMethod()) {
            String[] permissions = listToArray(mCheckingPermissions);
            Log.d("Unity", String.format("Grant request permission, frag? %b", mShouldFragmentHandle));
            GrantManager.requestPermissions(mActivity, permissions, new GrantCallback() {
                @Override
                public void onGranted(String permission) {
                    Log.d("Unity", "onGranted:" + permission);
                    mCheckingPermissions.remove(permission);

                    if (mCheckingPermissions.size() == 0) {
                        checkRequestResult();
                    }
                }

                @Override
                public void onDeny(String permission) {
                    Log.d("Unity", "onDeny:" + permission);
                    mCheckingPermissions.remove(permission);
                    mDenyPermissions.add(permission);

                    if (mCheckingPermissions.size() == 0) {
                        checkRequestResult();
                    }
                }

                @Override
                public void onDenyNeverAsk(String permission) {
                    Log.d("Unity", "onDenyNeverAsk:" + permission);
                    mCheckingPermissions.remove(permission);
                    mDenyNeverAskPermissions.add(permission);

                    if (mCheckingPermissions.size() == 0) {
                        checkRequestResult();
                    }
                }
            }, mShouldFragmentHandle);

        } else {
            onUIThreadGranted();
        }
    }

    /**
     * Both kinds of denial are moved back into mCheckingPermissions, so the request that follows
     * covers exactly the missing ones.
     */
    private void checkResult() {
        if (mDenyNeverAskPermissions.size() > 0 || mDenyPermissions.size() > 0) {
            mCheckingPermissions.addAll(mDenyNeverAskPermissions);
            mCheckingPermissions.addAll(mDenyPermissions);
            clearPermissions();

            showRequestDialog();
        } else {
            onUIThreadGranted();
        }
    }

    private void checkRequestCallback() {
        if (mDenyNeverAskPermissions.size() > 0) {
            onUIThreadDenyNeverAsk();
        } else if (mDenyPermissions.size() > 0) {
            onUIThreadDeny();
        } else {
            onUIThreadGranted();
        }
    }

    /**
     * Runs after the system prompt. If any permission is never-ask, all denied ones go to the
     * settings dialog, since the prompt can no longer show. If there are only plain denials, the
     * reject dialog offers to ask again.
     */
    private void checkRequestResult() {
        if (mDenyNeverAskPermissions.size() > 0) {
            mCheckingPermissions.addAll(mDenyNeverAskPermissions);
            if (mDenyPermissions.size() > 0) {
                mCheckingPermissions.addAll(mDenyPermissions);
            }

            clearPermissions();

            showGoSettingDialog();
        } else if (mDenyPermissions.size() > 0) {
            mCheckingPermissions.addAll(mDenyPermissions);
            clearPermissions();

            showRejectDialog();
        } else {
            onUIThreadGranted();
        }
    }

    /**
     * Same branching as checkRequestResult, except that plain denials loop back to the first
     * explanation dialog.
     */
    private void checkSettingBackResult() {
        if (mDenyNeverAskPermissions.size() > 0) {
            mCheckingPermissions.addAll(mDenyNeverAskPermissions);
            if (mDenyPermissions.size() > 0) {
                mCheckingPermissions.addAll(mDenyPermissions);
            }

            clearPermissions();

            showGoSettingDialog();
        } else if (mDenyPermissions.size() > 0) {
            mCheckingPermissions.addAll(mDenyPermissions);
            clearPermissions();

            showRequestDialog();
        } else {
            onUIThreadGranted();
        }
    }

    private void showRequestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setTitle(mDialogSettings.title).setMessage(mDialogSettings.msg).setPositiveButton(mDialogSettings.okBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               requestPermission();
            }
        });

        // An empty cancel text means there is no cancel button. Back then also leads to the
        // request, so the dialog can only be left by requesting.
        if (!mDialogSettings.cancelBtn.isEmpty()) {
            builder.setNegativeButton(mDialogSettings.cancelBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                   checkPermissionCallback();
                }
            });
        }

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // One Back press acts once, on its key-up, and closes the dialog first.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                    if (!mDialogSettings.cancelBtn.isEmpty()) {
                        checkPermissionCallback();
                    } else {
                        requestPermission();
                    }
                }
                return false;
            }
        });

        builder.setCancelable(false).show();
    }

    private void showRejectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setTitle(mDialogSettings.rejectTitle).setMessage(mDialogSettings.rejectMsg).setPositiveButton(mDialogSettings.rejectOkBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermission();
            }
        });

        // With an empty reject cancel text, back asks again instead of reporting a denial.
        if (!mDialogSettings.rejectCancelBtn.isEmpty()) {
            builder.setNegativeButton(mDialogSettings.rejectCancelBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onUIThreadDeny();
                }
            });
        }

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // One Back press acts once, on its key-up, and closes the dialog first.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                    if (!mDialogSettings.rejectCancelBtn.isEmpty()) {
                        onUIThreadDeny();
                    } else {
                        requestPermission();
                    }
                }
                return false;
            }
        });

        builder.setCancelable(false).show();
    }

    private void showGoSettingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setTitle(mDialogSettings.titleGoSet).setMessage(mDialogSettings.msgGoSet).setPositiveButton(mDialogSettings.okBtnGoSet, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goSetting();
            }
        }).setNegativeButton(mDialogSettings.cancelBtnGoSet, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onUIThreadDenyNeverAsk();
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // One Back press acts once, on its key-up, and closes the dialog first.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                    // With an empty settings cancel text, back opens settings instead of reporting
                    // never-ask.
                    if (!mDialogSettings.cancelBtnGoSet.isEmpty()) {
                        onUIThreadDenyNeverAsk();
                    } else {
                        goSetting();
                    }
                }
                return false;
            }
        });

        builder.setCancelable(false).show();
    }

    private void goSetting() {
        try {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", mActivity.getPackageName(),null));
            mActivity.startActivity(intent);

            // The delegate is registered only after startActivity succeeds. If opening settings
            // throws, a plain denial is reported.
            if (null == mWaitResumeDelegate) {
                mWaitResumeDelegate = new ArrayList<GrantDelegate>();
            }

            mWaitResumeDelegate.add(this);
        } catch (Exception e) {
            e.printStackTrace();
            onUIThreadDeny();
        }
    }

    /**
     * Runs from onResume() after returning from settings. Each result moves a permission out of
     * the pending list, then checkSettingBackResult decides the next step.
     */
    private void onSettingBack() {
        String[] permissions = listToArray(mCheckingPermissions);
        GrantManager.checkPermissions(mActivity, permissions, new GrantCallback() {
            @Override
            public void onGranted(String permission) {
                mCheckingPermissions.remove(permission);

                if (mCheckingPermissions.size() == 0) {
                    checkSettingBackResult();
                }
            }

            @Override
            public void onDeny(String permission) {
                mCheckingPermissions.remove(permission);
                mDenyPermissions.add(permission);

                if (mCheckingPermissions.size() == 0) {
                    checkSettingBackResult();
                }
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                mCheckingPermissions.remove(permission);
                mDenyNeverAskPermissions.add(permission);

                if (mCheckingPermissions.size() == 0) {
                    checkSettingBackResult();
                }
            }
        });
    }

    /**
     * The result is posted to the main thread. mCallback is cleared after use, so repeated or
     * competing outcomes reach the caller at most once.
     */
    private void onUIThreadGranted() {
        Handler uiThreadHandler = new Handler(Looper.getMainLooper());
        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mCallback) {
                    mCallback.onGranted();
                    mCallback = null;
                }
            }
        });
    }

    private void onUIThreadDeny() {
        Handler uiThreadHandler = new Handler(Looper.getMainLooper());
        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mCallback) {
                    mCallback.onDeny();
                    mCallback = null;
                }
            }
        });
    }

    private void onUIThreadDenyNeverAsk() {
        Handler uiThreadHandler = new Handler(Looper.getMainLooper());
        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mCallback) {
                    mCallback.onDenyNeverAsk();
                    mCallback = null;
                }
            }
        });
    }

    /**
     * Uses reflection to check that androidx ActivityCompat with requestPermissions(Activity,
     * String[], int) is present at runtime. Any lookup failure gives false.
     */
    private boolean checkRequestPermissionMethod() {
        boolean result = false;
        try {
            Class activityCompatClass = Class.forName("androidx.core.app.ActivityCompat");

            if(null != activityCompatClass) {
                Method method = activityCompatClass.getDeclaredMethod("requestPermissions", Activity.class, String[].class, int.class);
                result = method != null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private String[] listToArray(List<String> list) {
        return list.toArray(new String[list.size()]);
    }

    /**
     * A GrantCallback with empty methods, so subclasses override only what they need.
     */
    public static class MyGrantCallback implements GrantCallback {
        public void onGranted(String permission) {}
        public void onDeny(String permission) {}
        public void onDenyNeverAsk(String permission) {}
    }

    /**
     * At most one of these is called per delegate, always on the main thread.
     */
    public interface Callback {
        void onGranted();

        void onDeny();

        void onDenyNeverAsk();
    }
}
