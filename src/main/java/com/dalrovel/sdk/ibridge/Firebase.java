/*
 * Wraps Firebase analytics, remote config, crash reporting, push messaging, auth and cloud storage
 * behind static methods for the host game. Init must run first: it stores the activity in m_AC and
 * creates the analytics, storage and auth handles, and most public methods return early while m_AC
 * is null. Push state is the token kept in default shared preferences; the enable, disable and
 * server-registration paths read and write it. Storage calls build a per-account path and report
 * their outcome through the single registered OnEventListener, passing an operation id, a success
 * flag and any downloaded bytes.
 */
package com.dalrovel.sdk.ibridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlUtil;
import com.dalrovel.sdk.XlWebDataAsynTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so one activity and one listener serve the whole process, and a later Init
 * replaces them.
 */
public class Firebase {
    private static final String TAG = "Firebase";
    private static FirebaseAnalytics m_FirebaseAnalytics;
    private static Activity m_AC = null;
    /**
     * Starts true, but Init overwrites it from a string resource, and the crash-reporting methods
     * check it before calling Crashlytics.
     */
    private static boolean m_bCrashEnable = true;
    /**
     * Prefix that selects which remote config keys Init turns into analytics events.
     */
    static final String REMOTE_CONFIG_PREDICT_KEY = "prediction_";
    final FirebaseRemoteConfig m_FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    private static FirebaseStorage m_Storage;
    private static FirebaseAuth m_Auth;

    /**
     * The single receiver for storage results. A later setOnEventListener replaces it, and while
     * none is set the results are dropped.
     */
    static OnEventListener m_OnEventListener;

    public static void setOnEventListener(OnEventListener listener)
    {
        m_OnEventListener = listener;
    }

    /**
     * eventId is one of the XL_STORAGE_ operation codes and nOK is XL_STORAGE_FAIL or
     * XL_STORAGE_SUCCESS. nLen is the length of pData, which is 0 except after a successful
     * download.
     */
    static void notifyOnEventListener(int eventId, int nOK, byte[] pData, int nLen)
    {
        if(m_OnEventListener != null) {
            m_OnEventListener.onEventCall(eventId, nOK, pData, nLen);
        }
    }

    //File Storage
    public static final int XL_STORAGE_FAIL = 0;
    /**
     * Status codes passed as nOK. They share values with the operation codes below but travel in a
     * different argument.
     */
    public static final int XL_STORAGE_SUCCESS = 1;

    /**
     * Operation codes passed as eventId, telling the listener which storage call finished.
     */
    public static final int XL_STORAGE_UPLOAD = 1;
    public static final int XL_STORAGE_DOWNLOAD = 2;
    public static final int XL_STORAGE_DELETE = 3;

    //Firebase Push
    private static final String STORE_TOKEN_KEY = "fcm_token";

    /**
     * The same id is used when Init creates the channel and when each notification is built, so
     * the two always match.
     */
    private static String m_ChannelId = "fcm_default_channel";


    @SuppressLint("MissingPermission")
    public static void Init(Activity activity)
    {
        // Stored before anything else, because EventEnable and the later calls check m_AC.
        m_AC = activity;

        m_FirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // 5*60*1000 = 300000 ms, which is a five-minute session timeout.
        m_FirebaseAnalytics.setSessionTimeoutDuration(5*60*1000);
        // Needs m_FirebaseAnalytics assigned on the line above, since EventEnable calls it
        // directly.
        EventEnable();

        // The callback is bound to the activity, so it is not delivered once that activity has
        // stopped.
        FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.i(TAG, "Remote Config Fetch Succeeded");
                    FirebaseRemoteConfig.getInstance().activate();

                    // Every key starting with prediction_ is read as a boolean, and each true one
                    // is logged as an analytics event of the same name with no parameters. For
                    // example, prediction_x = true yields one event named prediction_x.
                    Set<String> keyVector = FirebaseRemoteConfig.getInstance().getKeysByPrefix(REMOTE_CONFIG_PREDICT_KEY);
                    Log.i(TAG, "Get Remote Config Keys:"+ keyVector.size());
                    for(String key:keyVector)
                    {
                        boolean enableValue = FirebaseRemoteConfig.getInstance().getBoolean(key);
                        Log.i(TAG, String.format("Firebase prediction key: %s value: %s", key, Boolean.toString(enableValue)));
                        if(enableValue)
                        {
                            m_FirebaseAnalytics.logEvent(key, null);
                        }
                    }
                } else {
                    Log.i(TAG, "Remote Config Fetch Failed");
                }
            }
        });

        //check Agent enable crashLog
        int stringIdOfCrashLog = XlUtil.GetResourseIdByName(activity, "string", "com.crashlytics.android.build_id");
        // A missing resource gives id 0, which maps to an empty string and so leaves crash
        // reporting off. Only the exact value "1" turns it on.
        String buildId = stringIdOfCrashLog !=0 ? activity.getResources().getString(stringIdOfCrashLog) : "";
        m_bCrashEnable = buildId.contentEquals("1");

        if(m_bCrashEnable) {
            // Attaches the account id known at startup; SetGameStartCrashLog and SetUserID
            // overwrite it later.
            FirebaseCrashlytics.getInstance().setUserId(XlAccountAPI.GetUserID());
            FirebaseCrashlytics.getInstance().setCustomKey("AccountID", XlAccountAPI.GetUserID());
            FirebaseCrashlytics.getInstance().setCustomKey("DeviceID", XlUtil.getDeviceID(activity));
            FirebaseCrashlytics.getInstance().setCustomKey("xlsdk_ver", "5.9.1");
        }else{
            Log.i(TAG, "Crashlytics Initialed Failed");
        }

        //Firebase Push
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            NotificationChannel channel = new NotificationChannel(m_ChannelId, "FCM Notification", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("FCM");
            NotificationManager notificationManager = (NotificationManager)m_AC.getSystemService(Context.NOTIFICATION_SERVICE);
            // Registering an existing channel id again updates its name and description instead of
            // creating a second channel.
            notificationManager.createNotificationChannel(channel);
        }

        // These handles are assigned only here, so the storage and auth methods depend on Init
        // having completed.
        m_Storage = FirebaseStorage.getInstance();
        m_Auth = FirebaseAuth.getInstance();
    }

    public static void forceJavaCrash()
    {
        // Throws an unchecked exception on the caller's thread, and nothing here catches it.
        throw new RuntimeException("This is a crash");
    }

    public static void SetGameStartCrashLog(String accountId, String serverId, String characterId)
    {
        // Replaces the user id set in Init with the given account and adds the server and
        // character keys. Does nothing while crash reporting is off.
        if(!m_bCrashEnable) return;

        FirebaseCrashlytics.getInstance().setUserId(accountId);
        FirebaseCrashlytics.getInstance().setCustomKey("AccountID", accountId);
        FirebaseCrashlytics.getInstance().setCustomKey("ServerID", serverId);
        FirebaseCrashlytics.getInstance().setCustomKey("CharacterID", characterId);
    }

    public static void SetCrashLog(String key, String value)
    {
        if(!m_bCrashEnable) return;
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void recordException(Throwable throwable)
    {
        if(!m_bCrashEnable) return;
        // getCause() may be null, in which case the log shows "null"; the full throwable is still
        // recorded.
        Log.i(TAG, "recordException "+throwable.getCause());
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    public static void saveTokenToPrefs(String fcmToken) {
        if(m_AC == null) return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(m_AC);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(STORE_TOKEN_KEY, fcmToken);
        // commit() writes synchronously on the calling thread, so a following getTokenFromPrefs or
        // sendRegistrationToServer sees the new value.
        editor.commit();

        Log.d(TAG, "save fcm token: " + fcmToken);
    }

    public static String getTokenFromPrefs() {
        // Returns an empty string before Init or when no token was stored, and IsPushEnable reads
        // that as push off.
        if(m_AC == null) return "";

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(m_AC);
        return preferences.getString(STORE_TOKEN_KEY, "");
    }

    /**
     * Formats the current local date as year, month and day separated by dots and wrapped in
     * parentheses, which is appended to the push toasts.
     */
    private static String getDate()
    {
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat format = new SimpleDateFormat("(yyyy.MM.dd)");
        return format.format(date);
    }

    public static void EnablePush()
    {
        if(m_AC == null) return;

        // The fetched token goes to AIHelp, is kept for IsPushEnable and is registered with the
        // SDK's server for the current account.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // On failure nothing is stored, so IsPushEnable keeps its previous answer.
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                Log.d(TAG, "FCM Instance Token: " + token);
                AIHelp.setPushToken(token);
                saveTokenToPrefs(token);
                // Must run after saveTokenToPrefs, because sendRegistrationToServer reads the
                // token from preferences rather than taking it as an argument.
                sendRegistrationToServer(XlAccountAPI.GetUserID());
            }
        });

        // The toast is shown at once, before the token fetch finishes and whatever its result.
        // Toasts are posted from the UI thread.
        m_AC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int nStringId = XlUtil.GetResourseIdByName(m_AC, "string", "x_agreeview_push_ok");
                String pushOK = m_AC.getResources().getString(nStringId);
                Toast.makeText(m_AC, pushOK + getDate(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void DisablePush()
    {
        if(m_AC == null) return;

        // The kept token is cleared first, so the server hears an empty token for the account. The
        // token deletion and server call run off the UI thread.
        saveTokenToPrefs("");
        // IsPushEnable turns false as soon as the save above returns, before the token deletion
        // completes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FirebaseMessaging.getInstance().deleteToken();
                sendRegistrationToServer(XlAccountAPI.GetUserID());
            }
        }).start();

        m_AC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same toast as in EnablePush, but with the push-off string.
                int nStringId = XlUtil.GetResourseIdByName(m_AC, "string", "x_agreeview_push_no");
                String pushOK = m_AC.getResources().getString(nStringId);
                Toast.makeText(m_AC, pushOK + getDate(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void EnablePushAndSentToServer()
    {
        if(m_AC == null) return;

        // Adds only the m_AC check in front of EnablePush, which already registers with the
        // server.
        EnablePush();
    }

    public static void DisablePushAndSentToServer()
    {
        if(m_AC == null) return;

        DisablePush();
    }

    public static boolean IsPushEnable()
    {
        // True whenever a non-empty token is stored, so it reflects the last successful enable or
        // the last disable, not the live messaging state.
        return !getTokenFromPrefs().isEmpty();
    }

    public static void sendRegistrationToServer(String userId) {
        if (m_AC == null) return;

        // Reads the stored token rather than taking one, so the empty token left by DisablePush is
        // sent as it is.
        String token = getTokenFromPrefs();

        if (token != null) {
            HashMap<String, String> args = new HashMap<String, String>();
            // The user id and token are packed under XlAccountAPI's numeric argument keys and
            // turned into a request URL.
            XlAccountAPI.MakeArg(args, 9, userId);
            XlAccountAPI.MakeArg(args, 8, token);
            String sURL = XlAccountAPI.MakeURL(7, args);

            Log.d(TAG, sURL);

            XlWebDataAsynTask task = new XlWebDataAsynTask(m_AC, false);
            task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
                @Override
                public void onCompleted(String result) {
                    Log.i(TAG, result);
                    try {
                        // A reply whose status field is the string "1" counts as success. Anything
                        // else only logs, including a missing field or non-JSON text, which throw
                        // and are caught below, and no caller is told the outcome.
                        JSONObject json_body = new JSONObject(result);
                        if (json_body.getString("status").equals("1")) {
                            Log.d(TAG, "Send fcm to system success!");
                        } else {
                            Log.d(TAG, "Send fcm to system fail!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            task.execute(sURL);
        }
    }

    /**
     * nId serves as both the notification id and the pending intent request code, so a second call
     * with the same nId replaces the first.
     */
    public static void sendNotification(int nId, RemoteMessage messageBody) {
        if(m_AC == null) return;

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(m_AC, m_ChannelId);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // Tapping the notification reopens the activity with the intent it was started with.
        Intent intent = m_AC.getIntent();

        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code, and
        // FLAG_IMMUTABLE stops the system from filling in its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(m_AC.getApplicationContext(), nId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // A message without a notification part, or without a title or body, yields empty strings
        // rather than null.
        String title = messageBody.getNotification() != null && messageBody.getNotification().getTitle() != null? messageBody.getNotification().getTitle() : "";
        String body = messageBody.getNotification() != null && messageBody.getNotification().getBody() != null? messageBody.getNotification().getBody() : "";

        // Looks up ic_launcher and falls back to app_icon. If both are missing the id stays 0,
        // decoding returns null and no large icon is set.
        int smallIconId = m_AC.getResources().getIdentifier("ic_launcher", "drawable", m_AC.getPackageName());
        if(smallIconId == 0){
            smallIconId = m_AC.getResources().getIdentifier("app_icon", "drawable", m_AC.getPackageName());
        }

        Bitmap large_icon = BitmapFactory.decodeResource(m_AC.getResources(), smallIconId);
        if(large_icon != null){
            notificationBuilder.setLargeIcon(large_icon);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop the small icon is the ic_push_small drawable. An optional
            // xlpush_small_icon_color string such as "#FF8800" tints it, and Color.parseColor
            // throws IllegalArgumentException for a value it cannot parse.
            smallIconId = m_AC.getResources().getIdentifier("ic_push_small", "drawable", m_AC.getPackageName());
            notificationBuilder.setSmallIcon(smallIconId);

            smallIconId = m_AC.getResources().getIdentifier("xlpush_small_icon_color", "string", m_AC.getPackageName());
            if (smallIconId != 0) {
                notificationBuilder.setColor(Color.parseColor(m_AC.getResources().getString(smallIconId)));
            }
        } else {
            // Below Lollipop, the launcher or app_icon id found above is reused as the small icon.
            notificationBuilder.setSmallIcon(smallIconId);
        }

        notificationBuilder.setTicker(title);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        // Shows the id as text; for example, nId 7 gives "7".
        notificationBuilder.setContentInfo(""+nId);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) m_AC.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification, and
        // CancelNotification removes it by the same id.
        notificationManager.notify(nId, notificationBuilder.build());

        Log.d(TAG, "sendNotification! " +Build.VERSION.SDK_INT );
    }

    public static void CancelNotification(int id)
    {
        // Unlike most methods this has no m_AC check, so it must only be called after Init.
        NotificationManager notificationManager = (NotificationManager) m_AC.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    public static void EventEnable()
    {
        if(m_AC == null) return;

        // Init calls this, so collection is switched on at every start.
        m_FirebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    public static void EventDisable()
    {
        if(m_AC == null) return;

        m_FirebaseAnalytics.setAnalyticsCollectionEnabled(false);
    }

    public static void logEvent(String eventName)
    {
        if(m_AC == null) return;

        m_FirebaseAnalytics.logEvent(eventName, null);
    }

    public static void logEvent(String eventName, Bundle bundle)
    {
        if(m_AC == null) return;

        m_FirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Converts top-level JSON values into typed bundle entries and skips values of other types,
     * such as booleans, nested objects, arrays or JSON null. For {"a":"x","b":3,"c":true} the
     * bundle gets a="x" and b=3 only.
     */
    public static void logEvent(String eventName, JSONObject jsonData)
    {
        if(m_AC == null) return;

        Bundle bundle = new Bundle();

        Iterator<String> iter = jsonData.keys();

        while (iter.hasNext()) {
            // A JSONException for one key is printed, and the loop moves on to the next key.
            try {
                String key = iter.next();
                Object value = jsonData.get(key);

                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    bundle.putFloat(key, (Float) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An object with no usable values logs the event with no parameters instead of an empty
        // bundle.
        if(bundle.isEmpty())
        {
            m_FirebaseAnalytics.logEvent(eventName, null);
        }else {
            m_FirebaseAnalytics.logEvent(eventName, bundle);
        }
        Log.d(TAG, String.format("logEvent: %s parm: %s", eventName, bundle.toString()));
    }

    public static void EventAccountMakeTry(String regType)
    {
        if(m_AC == null) return;

        Bundle bundle = new Bundle();
        // The registration type is sent as RegType, matching the parameter used by account_make_ok
        // below.
        bundle.putString("RegType", regType);
        m_FirebaseAnalytics.logEvent("account_make_try", bundle);
    }


    public static void EventAccountMakeOk(String regType)
    {
        if(m_AC == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("RegType", regType);
        m_FirebaseAnalytics.logEvent("account_make_ok", bundle);
    }

    public static void EventCharacterMakeTry()
    {
        if(m_AC == null) return;

        // Sends no parameters; the chosen race is reported only on success, by
        // EventCharacterMakeOk.
        m_FirebaseAnalytics.logEvent("character_make_try", null);
    }

    public static void EventCharacterMakeOk(String raceId)
    {
        if(m_AC == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("RaceID", raceId);
        m_FirebaseAnalytics.logEvent("character_make_ok", bundle);
    }

    public static void EventAchievedLevel(String level)
    {
        if(m_AC == null) return;

        // One event per level
        String eventName = "levelup_"+level;
        m_FirebaseAnalytics.logEvent(eventName, null);

        // Shared level_up event with the level as a parameter
        Bundle bundle = new Bundle();
        bundle.putString("level", level);
        m_FirebaseAnalytics.logEvent("level_up", bundle);
    }

    public static void EventBeginTutorial(String tutoId)
    {
        if(m_AC == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("TutoID", tutoId);
        m_FirebaseAnalytics.logEvent("tutorial_begin", bundle);
    }

    public static void EventCompletedTutorial(String tutoId)
    {
        if(m_AC == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("TutoID", tutoId);
        m_FirebaseAnalytics.logEvent("tutorial_complete", bundle);
    }

    public static void EventInitiatedCheckOut(float money, String productId, String currency)
    {
        if(m_AC == null) return;

        Bundle bundle = new Bundle();

        bundle.putString("item_id", productId);
        bundle.putString("item_category","IAP");
        bundle.putString("currency",currency);
        // The float amount is widened to double, quantity is always 1 and item_category is always
        // IAP.
        bundle.putDouble("price", money);
        bundle.putLong("quantity", 1);
        m_FirebaseAnalytics.logEvent("begin_checkout", bundle);
    }

    public static void EventPaymentInfo()
    {
        if(m_AC == null) return;

        m_FirebaseAnalytics.logEvent("add_payment_info", null);
    }

    public static void EventPayment(float money, String productId, String currency)
    {
        if(m_AC == null) return;

        Bundle bundle = new Bundle();

        bundle.putString("item_id", productId);
        bundle.putString("item_category","IAP");
        bundle.putString("currency",currency);
        // The fields match EventInitiatedCheckOut, except that the amount goes under value instead
        // of price.
        bundle.putDouble("value", money);
        bundle.putLong("quantity", 1);
        m_FirebaseAnalytics.logEvent("purchase", bundle);
    }

    public static void EventSpendCredits(int cost, String currencyId, String content)
    {
        if(m_AC == null) return;

        Bundle bundle = new Bundle();

        bundle.putString("item_name",content);
        bundle.putString("virtual_currency_name",currencyId);
        // The int cost is stored as a long under value.
        bundle.putLong("value", cost);
        m_FirebaseAnalytics.logEvent("spend_virtual_currency", bundle);
    }

    public static void SetUserID(String sUserID)
    {
        if(m_AC == null) return;

        Log.i(TAG, "SetUserID: "+sUserID);
        if(m_FirebaseAnalytics != null)
        {
            m_FirebaseAnalytics.setUserId(sUserID);
        }

        // Also sets the crash-reporting user when reporting is enabled, replacing whatever Init or
        // SetGameStartCrashLog set.
        if(m_bCrashEnable)
            FirebaseCrashlytics.getInstance().setUserId(sUserID);
    }

    public static void RegisterEmail(String email, String password)
    {
        if(m_AC == null) return;

        // The result is only logged, so callers learn nothing of success or failure, and the
        // callback is bound to the activity's lifetime.
        m_Auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(m_AC, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "createUserWithEmail:success");
                } else {
                    Log.w(TAG, "createUserWithEmail:failure", task.getException());
                }
            }
        });
    }

    public static void SignInWithEmail(String email, String password)
    {
        if(m_AC == null) return;

        // On success the auth library keeps the user signed in; failures are only logged.
        m_Auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(m_AC, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithEmail:success");
                        } else {
                            Log.w(TAG, "signInWithEmail:failure", task.getException());
                        }
                    }
                });
    }

    public static void SignInAnonymously()
    {
        if(m_AC == null) return;

        m_Auth.signInAnonymously()
                .addOnCompleteListener(m_AC, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInAnonymously:success");
                        } else {
                            Log.w(TAG, "signInAnonymously:failure", task.getException());
                        }
                    }
                });
    }

    public static void LinkAnonymousWithEmail(String email, String password)
    {
        if(m_AC == null) return;

        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        // A user must already be signed in, for example through SignInAnonymously, because the
        // credential is linked to getCurrentUser(). Linking keeps that user's uid and adds email
        // sign-in.
        m_Auth.getCurrentUser().linkWithCredential(credential)
                .addOnCompleteListener(m_AC, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "linkWithCredential:success");
                        } else {
                            Log.w(TAG, "linkWithCredential:failure", task.getException());
                        }
                    }
                });
    }

    public static void SignOut()
    {
        if(m_AC == null) return;

        // Signs out locally, and no listener is notified.
        m_Auth.signOut();
    }

	/**
	 * Builds the path packageName/accountId, or returns null when the account id is empty, so each
	 * storage call fails until the user is logged in.
	 */
	private static StorageReference GetStorageReference()
    {
        if(m_AC == null) return null;

        StorageReference storageRef = m_Storage.getReference().child(m_AC.getPackageName());
        String sAccountID = XlAccountAPI.GetUserID();
        if(!sAccountID.isEmpty()){
            storageRef = storageRef.child(sAccountID);
        }else{
            Log.i(TAG, "Login first.");
            storageRef = null;
        }
        return storageRef;
    }

    /**
     * Stores data at packageName/accountId/sFileName, replacing any object already there. The
     * outcome arrives later through the listener as XL_STORAGE_UPLOAD.
     */
    public static void UploadData(byte[] data, int nWriteID, String sFileName)
	{
        if(m_AC == null){
            notifyOnEventListener(XL_STORAGE_UPLOAD, XL_STORAGE_FAIL, new byte[0], 0);
            return;
        }

        StorageReference storageRef = GetStorageReference();
        if(storageRef == null){
            notifyOnEventListener(XL_STORAGE_UPLOAD, XL_STORAGE_FAIL, new byte[0], 0);
            return;
        }

        storageRef = storageRef.child(sFileName);

        UploadTask uploadTask = storageRef.putBytes(data);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Handle unsuccessful uploads
                Log.i(TAG, "Upload failed.");
                e.printStackTrace();
                notifyOnEventListener(XL_STORAGE_UPLOAD, XL_STORAGE_FAIL, new byte[0], 0);

            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // getUploadSessionUri is the resumable session address and is used only for
                // logging. The KB figure is bytes / 1024, so 2048 bytes logs 2.00 KB.
                Uri downloadUrl = taskSnapshot.getUploadSessionUri();
                Log.i(TAG, String.format("Upload success: %s size: %.2f KB", downloadUrl, (double)taskSnapshot.getTotalByteCount()/1024));
                notifyOnEventListener(XL_STORAGE_UPLOAD, XL_STORAGE_SUCCESS, new byte[0], 0);
            }
        });
    }

    public static void DownloadData(String sFileName)
	{
        if(m_AC == null){
            notifyOnEventListener(XL_STORAGE_DOWNLOAD, XL_STORAGE_FAIL, new byte[0], 0);
            return;
        }

        StorageReference storageRef = GetStorageReference();
        if(storageRef == null){
            notifyOnEventListener(XL_STORAGE_DOWNLOAD, XL_STORAGE_FAIL, new byte[0], 0);
            return;
        }

        storageRef = storageRef.child(sFileName);
        // The name is taken before the asynchronous call so the callbacks can log it.
        String storageName = storageRef.getName();
        // getBytes fails rather than truncating when the object is larger than 1024*1024 bytes (1
        // MiB), so larger saves reach the listener as XL_STORAGE_FAIL.
        Task<byte[]> task = storageRef.getBytes(1024*1024);

        task.addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                Log.i(TAG, String.format("Download success: %s size: %.2f KB", storageName, (double)bytes.length/1024));
                // Only a successful download passes data, and nLen equals bytes.length.
                notifyOnEventListener(XL_STORAGE_DOWNLOAD, XL_STORAGE_SUCCESS, bytes, bytes.length);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.i(TAG, "Download failed: "+storageName);
                e.printStackTrace();
                notifyOnEventListener(XL_STORAGE_DOWNLOAD, XL_STORAGE_FAIL, new byte[0], 0);
            }
        });
    }

    public static void DeleteData(String sFileName)
	{
        if(m_AC == null){
            notifyOnEventListener(XL_STORAGE_DELETE, XL_STORAGE_FAIL, new byte[0], 0);
            return;
        }

        StorageReference storageRef = GetStorageReference();
        if(storageRef == null){
            notifyOnEventListener(XL_STORAGE_DELETE, XL_STORAGE_FAIL, new byte[0], 0);
            return;
        }

        storageRef = storageRef.child(sFileName);
        String storageName = storageRef.getName();
        // Failure covers both a missing object and any other delete error, and the listener cannot
        // tell them apart.
        storageRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i(TAG, "Delete success: "+storageName);
                notifyOnEventListener(XL_STORAGE_DELETE, XL_STORAGE_SUCCESS, new byte[0], 0);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.i(TAG, "Delete failed: "+storageName);
                notifyOnEventListener(XL_STORAGE_DELETE, XL_STORAGE_FAIL, new byte[0], 0);
            }
        });
    }

    //===================Listener Interface===================//

    public interface OnEventListener {
        /**
         * Task callbacks registered without an executor arrive on the main thread, while the early
         * failures are reported synchronously on the caller's thread.
         */
        void onEventCall(int eventId, int nOK, byte[] pData, int nLen);
    }
}
