package com.dalrovel.sdk.ibridge;

import android.util.Log;

import com.dalrovel.sdk.XlAccountAPI;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the FCM token and the remote messages: the token is kept for IsPushEnable and
 * registered with the SDK's server, a message is shown as a notification.
 */
public class XlFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "XlFirebaseMessaging";
    // Starts from the time in seconds; each message takes the next id, so none replaces another.
    private static int m_nNotificationId = (int) (System.currentTimeMillis() / 1000);

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "onNewToken: " + token);
        Firebase.saveTokenToPrefs(token);
        Firebase.sendRegistrationToServer(XlAccountAPI.GetUserID());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived from: " + remoteMessage.getFrom());
        Firebase.sendNotification(m_nNotificationId++, remoteMessage);
    }
}
