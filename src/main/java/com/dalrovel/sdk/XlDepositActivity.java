/*
 * Shows a deposit web page inside this activity and turns signals from that page into listener
 * events. onCreate inflates a layout looked up by name, sets up the WebView, registers a
 * JavaScript bridge named "xgame" and loads the URL from the "weburl" intent extra.
 * MyWebViewClient turns "jsapi" URLs requested from the deposit host into listener events and
 * loads other http(s) URLs in the same view. The bridge's getOrderData and getOrderError run on
 * the main thread through myHandler, check the current page's host, notify XlAccountAPI's listener
 * and close with RESULT_OK. finish tears the WebView down before the activity goes.
 */
package com.dalrovel.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class XlDepositActivity extends Activity
{
	final String TAG = "XlDeposit";
	Activity mThisActivity;
	View mView;
	WebView mWebView;
	
	@Override
	protected void attachBaseContext(Context base)
	{
        // The base context is swapped for one carrying the stored language, so resources looked up
        // by this activity resolve in that language.
        super.attachBaseContext(XlUtil.setLanguage(base, XlUtil.loadLanguage(base)));
	}   

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.i(TAG, "XlDepositActivity onCreate");
		mThisActivity = this;
		
		// Layout and view ids are resolved by name at runtime; if no WebView is found, onCreate
		// returns after setContentView and no page is loaded.
		int layoutId = XlUtil.GetResourseIdByName(this, "layout", "x_deposit");
		mView = getLayoutInflater().inflate(layoutId, null);
		setContentView(mView);
		
		int webId = XlUtil.GetResourseIdByName(mThisActivity, "id", "x_DepositWeb");
		mWebView = mView.findViewById(webId);
		if (mWebView == null)
			return; 

		// The bridge is added before loadUrl, so the first page loaded already sees the "xgame"
		// object.
		mWebView.addJavascriptInterface(new xgameJavaScriptInterface(), "xgame");
		InitWebView(mWebView);
			
        // IsDepositHost reads this same extra again on every check, so host comparisons always use
        // the URL the activity was started with.
        String kWebUrl = getIntent().getStringExtra("weburl");
        Log.i(TAG, kWebUrl);
        mWebView.loadUrl(kWebUrl);
	}

    @SuppressLint("SetJavaScriptEnabled")
	private void InitWebView(WebView _webView)
    {
		WebSettings kSettings = _webView.getSettings();		
		// Wide viewport plus overview mode fit the page to the screen width.
		kSettings.setUseWideViewPort(true);
		kSettings.setLoadWithOverviewMode(true);
		kSettings.setJavaScriptEnabled(true);
	    kSettings.setLoadsImagesAutomatically(true);
	    kSettings.setDatabaseEnabled(true);
		// Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
		kSettings.setBuiltInZoomControls(true); 
		kSettings.setSupportZoom(true);
		kSettings.setDisplayZoomControls(false);
		Log.i(TAG, "getDefaultTextEncodingName :" + kSettings.getDefaultTextEncodingName());
		// UTF-8 applies to pages that declare no encoding of their own.
		kSettings.setDefaultTextEncodingName("UTF-8");
		Log.i(TAG, "getDefaultTextEncodingName :" + kSettings.getDefaultTextEncodingName());
		_webView.setWebViewClient(new MyWebViewClient());
		_webView.setWebChromeClient(new MyWebChromeClient());  			
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first walks the WebView's history; only when there is no earlier page does it set
		// RESULT_CANCELED and finish.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) 
		{
			mWebView.goBack();
			return true;
		} 
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish() 
	{ 
		Log.i(TAG, "finish");
		// Clients are detached and JavaScript is turned off first, so the page cannot call back
		// into the activity while it is being torn down.
		mWebView.setWebChromeClient(null);
		mWebView.setWebViewClient(null);
		mWebView.getSettings().setJavaScriptEnabled(false); 
		mWebView.clearCache(true);
		// Removing every view from the decor view detaches the WebView from the window before
		// destroy() is called on it.
		ViewGroup root = (ViewGroup)getWindow().getDecorView();  
		root.removeAllViews();	
		mWebView.destroy();
		super.finish();
	}

	// The payment bridge answers only pages on the host the deposit page was opened with, not pages it links to.
	boolean IsDepositHost(String _kUrl)
	{
		String kHost = Uri.parse(getIntent().getStringExtra("weburl")).getHost();
		// The comparison ignores letter case, so hosts "Pay.Host" and "pay.host" match; a null
		// page URL, or a start URL or page URL with no host, gives false.
		return _kUrl != null && kHost != null && kHost.equalsIgnoreCase(Uri.parse(_kUrl).getHost());
	}

    public class MyWebViewClient extends WebViewClient 
    {
    	String errorHtml = "<html><body><h1>Page not find!</h1></body></html>";
    		
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) 
    	{
    	    Log.i(TAG, "shouldOverrideUrlLoading url:" + url );
    		// Every "jsapi" URL is consumed without loading. The host checked is that of the page
    		// currently shown in the view, not the requested URL.
    		if (url.contains("jsapi")) 
   			{ 
   			    if (!IsDepositHost(view.getUrl()))
   			        return true;
       		    int i = url.indexOf(":");
       		    if (i!= -1)
       		    {
	    	    	String kCmd = url.substring(i + 3);
	    	    	Log.i(TAG, "http cmd: " + kCmd);
	    	    	String[] argArray = kCmd.split("/");
	    	    	int nCount = argArray.length;
	    	    	if (nCount > 0)
	    	    	{
		    	    	String kCmdRecv = argArray[0];
		    	    	// Any other command, or "xpayment" with a part count other than five, is
		    	    	// dropped silently.
		    	    	if (kCmdRecv.contentEquals("xpayment") && nCount == 5) {
		    	    		String param1 = argArray[1];
		    	    		String param2 = argArray[2];
		    	    		String param3 = argArray[3];
		    	    		String param4 = argArray[4];
		    	    		
		    	    		if (XlAccountAPI.m_Inst != null)
		    	    			XlAccountAPI.m_Inst.notifyOnEventListener("xpay_ga_event", param1, param2, param3, param4);
		    	    	}  
				    }
		    	}	    	    
    		}
    		else if (url.contains("http") || url.contains("https")) {
    			// Other http(s) URLs are loaded in this same view, and the method still returns
    			// true. A URL containing neither "jsapi" nor "http" is not loaded at all.
    			view.loadUrl(url);
    		}
    		return true;
    	}
    	
    	@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
    	{
    		Log.i(TAG, "onPageStarted url:" + url);
    	}
   	
    	@Override
        public void onPageFinished(WebView view, String url)
    	{
    		Log.i(TAG, "onPageFinished url:" + url);    		
    	}
    	
    	@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    	{
            Log.i(TAG, "-MyWebViewClient->onReceivedError()--\n errorCode="+errorCode+" \ndescription="+description+" \nfailingUrl="+failingUrl);
            // After a load error the view steps back one history entry.
            mWebView.goBack();
    	}
    }

    public class MyWebChromeClient extends WebChromeClient 
    {
		@Override
		public void onProgressChanged(WebView view, int newProgress) 
		{
		}
		
		/**
		 * Alerts are logged and confirmed at once, with no dialog shown to the user.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
		  	Log.i(TAG, "onJsAlert:" + message);
		    result.confirm();
		   	return true; 
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) 
		{
	        Log.i(TAG, "onJsConfirm:" + message);
	        // Confirms are always answered as if the user pressed OK.
	        result.confirm();
		    return true;
		}			
		@Override 
		public void onReceivedTitle(WebView view, String title) 
		{
			Log.i(TAG, "onReceivedTitle:" + title);
		}
     }
 	
 	/**
 	 * WebView calls these methods on a background thread, so each one posts its work to myHandler,
 	 * which runs it on the main thread where the WebView and finish may be used.
 	 */
 	final class xgameJavaScriptInterface
	{
	    xgameJavaScriptInterface()
		{}
		
		@JavascriptInterface
	    public void getOrderData(final String _kReceipt)
		{
			Runnable r = new Runnable() 
			{
			    public void run()
			    {
			    	Log.i(TAG, "getOrderData: " + _kReceipt);
			    	// The host check runs inside the Runnable because WebView.getUrl must be
			    	// called on the main thread.
			    	if (!IsDepositHost(mWebView.getUrl()))
			    		return;
			    	// The payment field is set to "xlstore" before the receipt is handed to the
			    	// shared XlWebPayData instance.
			    	XlWebPayData.getInst().m_xlPayment = "xlstore";
			    	XlWebPayData.getInst().getReceiptData(_kReceipt);
	    	    	if (XlAccountAPI.m_Inst != null)
	    	    		XlAccountAPI.m_Inst.notifyOnEventListener("webpay_success", _kReceipt);	    	    	
	    			setResult(Activity.RESULT_OK);
	    	    	finish();	    	    	
			    }
			}
			;
			myHandler.post(r);
		}
		
	    @JavascriptInterface	
	    public void getOrderError(final String _kJsonData)
	    {
	    	Runnable r = new Runnable()
	    	{
			    public void run()
			    {
			    	Log.i(TAG, "getOrderError: " + _kJsonData);	    	
			    	if (!IsDepositHost(mWebView.getUrl()))
			    		return;
	    	    	if (XlAccountAPI.m_Inst != null)
	    	    		XlAccountAPI.m_Inst.notifyOnEventListener("webpay_fail", _kJsonData);
	    	    	// Failure also closes with RESULT_OK; only the listener event tells success
	    	    	// apart from failure.
	    	    	setResult(Activity.RESULT_OK);
	    	    	finish();
			    }
	    	}
	    	;
	    	myHandler.post(r);
	    }
	}
 	
 	/**
 	 * The Handler is created while the activity is constructed on the main thread, so it is bound
 	 * to the main looper.
 	 */
 	final Handler myHandler = new Handler();
}
