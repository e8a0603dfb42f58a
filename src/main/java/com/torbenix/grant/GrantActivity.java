package com.torbenix.grant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * Hosts one runtime permission prompt built from the "requestPermission" string list and the
 * "requestCode" extras. It always finishes after the result arrives, or at once if the extras are
 * unusable or reading them throws.
 */
public class GrantActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // This handles a request delivered to an instance that is already running. Only the passed
        // intent is read, because getIntent() still returns the first one.
        if (null != intent) {
            try {
                ArrayList<String> permissionsList = intent.getStringArrayListExtra(GrantManager.REQUEST_PERMISSIONS);
                int requestCode = intent.getIntExtra(GrantManager.REQUEST_CODE, -1);

                // -1 is the default when an extra is missing, so a request code of -1 can never be
                // used. A missing, null or empty list closes the activity without asking. So does
                // a missing code.
                if (null == permissionsList || permissionsList.size() == 0 || requestCode == -1) {
                    finish();
                    return;
                }

                String[] permissions = new String[permissionsList.size()];

                for (int i = 0; i < permissionsList.size(); i++) {
                    permissions[i] = permissionsList.get(i);
                }
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        } else {
            finish();
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            try {
                ArrayList<String> permissionsList = intent.getStringArrayListExtra(GrantManager.REQUEST_PERMISSIONS);
                int requestCode = intent.getIntExtra(GrantManager.REQUEST_CODE, -1);

                if (null == permissionsList || permissionsList.size() == 0 || requestCode == -1) {
                    finish();
                    return;
                }

                String[] permissions = new String[permissionsList.size()];

                for (int i = 0; i < permissionsList.size(); i++) {
                    permissions[i] = permissionsList.get(i);
                }
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        // The result is forwarded before finishing because this activity exists only to host one
        // system prompt.
        GrantManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
