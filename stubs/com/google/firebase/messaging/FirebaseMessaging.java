/* Stand-in for Firebase (Google's service, which can't be had here): messaging. getToken makes a token once and keeps it until
 * deleteToken; like the real service it hands a new token to the app's FirebaseMessagingService,
 * found through the manifest. */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private String token = "";

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN);
            intent.putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
            startAppService(intent);
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        token = "";
        return Tasks.forResult(null);
    }

    /** Starts the app's messaging service with the intent, as the real service delivers. */
    static void startAppService(Intent intent) {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            Intent query = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
            if (services.isEmpty()) {
                Log.w("FirebaseMessaging", "no messaging service in the manifest");
                return;
            }
            intent.setClassName(context, services.get(0).serviceInfo.name);
            context.startService(intent);
        } catch (ReflectiveOperationException e) {
            Log.e("FirebaseMessaging", "no application", e);
        }
    }
}
