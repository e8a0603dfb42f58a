/*
 * Hosts the first-view pages in an activity of their own. It applies the stored language, inflates
 * its layout by name, hands itself to XlFirstViewAPI.Init, then asks it to show the first page
 * inside the content view's parent. Permission results go to XlUtil, and activity results are only
 * logged.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class XlFirstViewActivity extends Activity
{
	final String TAG = "XlFirstViewActivity";
	View m_View = null;
	Activity m_ThisAC = null;
	String[] RequirePermissionList = new String[]{};
	
    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(XlUtil.setLanguage(base, XlUtil.loadLanguage(base)));
    }   
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// This overload takes the package name explicitly when resolving the layout id.
		int layoutId = XlUtil.GetResourseIdByName(this, this.getPackageName(), "layout", "x_firstview_activity");
		m_View = this.getLayoutInflater().inflate(layoutId, null);
		this.setContentView(m_View);
		
		m_ThisAC = this;
		XlFirstViewAPI.Init(m_ThisAC);
		// The container that setContentView put the layout into becomes the fragment container for
		// the pages.
		XlFirstViewAPI.showFirstView((ViewGroup)m_View.getParent());
		Log.d(TAG, "create done");
	}
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        XlUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	   	// The back key is swallowed while the first view is shown
	   	if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
	   		Log.d(TAG, "onKeyDown back");
	   		// Returning true consumes the key, so the activity is not closed by back; it ends
	   		// through XlFirstViewAPI.finish.
	   		return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}	
}
