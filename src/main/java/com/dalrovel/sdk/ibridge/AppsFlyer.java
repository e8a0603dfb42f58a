/*
 * Forwards game events to the AppsFlyer SDK through static methods. Init sets the SDK's
 * identifiers and debug logging and turns anonymization off. It then caches the AppsFlyer UID and
 * calls init and start with a listener that only logs attribution data. Init stores the Activity
 * only when a dev key is given, and every event method returns at once while it is null, so
 * without a key all these calls do nothing. Each event method builds a parameter map and logs one
 * or two named events.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyer {
    private static final String TAG 			= "AppsFlyer";

    /**
     * Also serves as the enabled flag; it stays null until Init passes the dev key check.
     */
    private static Activity m_AC 					= null;
    private static String m_kAppsFlyerId 		= "";
    private static String m_kDevKey;



    /**
     * Returns before storing anything when the key is null or empty. The identifiers and debug
     * flag are set before init and start, so they are in place when start begins reporting.
     */
    public static void Init(Activity ac, String kDevKey) {
        if (kDevKey == null || kDevKey.isEmpty()) {
            Log.d(TAG, "AppsFlyer is deactivate! DevKey is empty.");
            return;
        }

        m_AC = ac;
        m_kDevKey = kDevKey;
        String androidID = Settings.Secure.getString(m_AC.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i(TAG, "Android_ID:" + androidID);

        AppsFlyerLib.getInstance().setCollectIMEI(false);
        Log.i(TAG, "setCollectIMEI: false");

        AppsFlyerLib.getInstance().setAndroidIdData(androidID);
        AppsFlyerLib.getInstance().setCustomerUserId(XlUtil.getDeviceID(m_AC));
        boolean isDebug = false;
        // Debug logging is read from an optional string resource, and a resource id of 0 is
        // treated as absent. Only a value that parses to 1 turns it on. "0" leaves it off, and
        // "true" throws NumberFormatException, which is logged and also leaves it off.
        int resID = XlUtil.GetResourseIdByName(m_AC, "string", "appflyer_debug");
        if (resID != 0) {
            try {
                String debugValue = m_AC.getResources().getString(resID);
                if (Integer.parseInt(debugValue) == 1) {
                    isDebug = true;
                }
            } catch(NumberFormatException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        AppsFlyerLib.getInstance().setDebugLog(isDebug);

        // AppsFlyer Activate
        AppsFlyerEventEnable();
        m_kAppsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(m_AC);
        Log.i(TAG, "Initialized! UID:" + m_kAppsFlyerId);
        String appsFlyerSDK = AppsFlyerLib.getInstance().getSdkVersion();
        Log.i(TAG, "AppsFlyer sdk " + appsFlyerSDK);

        // Conversion data is only logged attribute by attribute; deep-link attribution is ignored
        // and failures are logged as errors.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                for (String attrName : map.keySet()) {
                    Log.i(TAG, "attribute: " + attrName + " = " + map.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.e(TAG, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.e(TAG, "error onAttributionFailure : " + errorMessage);
            }
        };

        AppsFlyerLib.getInstance().init(m_kDevKey, conversionListener, m_AC.getApplicationContext());
        AppsFlyerLib.getInstance().start(m_AC);
    }


    public static void AppsFlyerEventEnable() {
        if (m_AC == null) {
            return;
        }
        // 익명화 해제(Default) -> AppsFlyer 광고 추적 및 이벤트 전송가능
        AppsFlyerLib.getInstance().anonymizeUser(false);
    }
    public static void AppsFlyerEventDisable() {
        if (m_AC == null) {
            return;
        }
        // 사용자 익명화 -> AppsFlyer 광고 추적 및 이벤트 전송중지
        AppsFlyerLib.getInstance().anonymizeUser(true);
    }

    /**
     * With the SHA256 crypt type the SDK sends the addresses hashed rather than in plain text.
     */
    public static void SetUserEmails(String... emails) {
        if (m_AC == null) {
            return;
        }
        AppsFlyerLib.getInstance().setUserEmails(AppsFlyerProperties.EmailsCryptType.SHA256, emails);
    }

    /**
     * Copies only String, Integer, Long, Float and Double values; booleans, nested objects, arrays
     * and JSON nulls are dropped. Example: {"item":"sword","count":3,"vip":true} logs item and
     * count only. json must not be null.
     */
    public static void AppsFlyerEvent(String eventName, JSONObject json) {
        if (m_AC == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        Iterator<String> iterator = json.keys();
        while(iterator.hasNext()) {
            // A JSONException skips only that entry and the loop goes on with the next key.
            try {
                String key = iterator.next();
                Object value = json.get(key);

                if(value instanceof String || value instanceof Integer || value instanceof Long
                        || value instanceof Float || value instanceof Double) {
                    params.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When no value survives the filter, the event is logged with null rather than an empty
        // map.
        if(params.isEmpty()) {
            AppsFlyerLib.getInstance().logEvent(m_AC, eventName, null);
        }
        else {
            AppsFlyerLib.getInstance().logEvent(m_AC, eventName, params);
        }
        Log.i(TAG, String.format("AppsFlyerEvent: %s parm: %s" ,eventName, params.toString()));
    }
    /**
     * Registration attempt and completion both tag their event with the registration type under
     * RegType.
     */
    public static void AppsFlyerEventAccountMakeTry(String regType) {
        if (m_AC == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("RegType", regType);
        AppsFlyerLib.getInstance().logEvent(m_AC, "af_try_registration", params);
        Log.i(TAG, "af_try_registration: "+ regType);
    }
    public static void AppsFlyerEventAccountMakeOk(String regType) {
        if (m_AC == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("RegType", regType);
        AppsFlyerLib.getInstance().logEvent(m_AC, "af_complete_registration", params);
        Log.i(TAG, "af_complete_registration: "+ regType);
    }


    /**
     * Character creation: the attempt event has no parameters and the success event carries the
     * race id.
     */
    public static void AppsFlyerEventCharacterMakeTry() {
        if (m_AC == null) {
            return;
        }
        AppsFlyerLib.getInstance().logEvent(m_AC, "af_character_make_try", null);
        Log.i(TAG, "af_character_make_try");
    }
    public static void AppsFlyerEventCharacterMakeOk(String raceID) {
        if (m_AC == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("RaceID", raceID);
        AppsFlyerLib.getInstance().logEvent(m_AC, "af_character_make_ok", params);
        Log.i(TAG, "af_character_make_ok: " + raceID);
    }

    /**
     * Logs two events. The first is a custom one whose name embeds the level, so level "10" gives
     * "levelup_10", with no parameters. The second is af_level_achieved with the level and the
     * account's user id.
     */
    public static void AppsFlyerEventAchievedLevel(String level) {
        if (m_AC == null) {
            return;
        }
        String eventName = "levelup_" + level;
        AppsFlyerLib.getInstance().logEvent(m_AC, eventName, null);

        Map<String, Object> params = new HashMap<>();
        params.put("af_level", level);
        params.put("af_param_1", XlAccountAPI.GetUserID());
        AppsFlyerLib.getInstance().logEvent(m_AC, "af_level_achieved", params);
    }

    /**
     * tutorial_begin and tutorial_complete here, and the af_-prefixed pair further down, are
     * separate event names with the same TutoID parameter; each method logs only its own.
     */
    public static void AppsFlyerEventBeginTutorial(String tutoID) {
        if (m_AC == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("TutoID", tutoID);
        AppsFlyerLib.getInstance().logEvent(m_AC, "tutorial_begin", params);
    }

    public static void AppsFlyerEventCompletedTutorial(String tutoID) {
        if (m_AC == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("TutoID", tutoID);
        AppsFlyerLib.getInstance().logEvent(m_AC, "tutorial_complete", params);
    }


    public static void xlAppsFlyerEventBeginTutorial(String tutoID) {
        if (m_AC == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("TutoID", tutoID);
        AppsFlyerLib.getInstance().logEvent(m_AC, "af_tutorial_begin", params);
    }

    public static void xlAppsFlyerEventCompletedTutorial(String tutoID) {
        if (m_AC == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("TutoID", tutoID);
        AppsFlyerLib.getInstance().logEvent(m_AC, "af_tutorial_completion", params);
    }

    // 결재 시작시 이벤트
    public static void AppsFlyerEventInitiatedCheckOut(float oPrice, String productID, String sCurrencyCode) {
        if (m_AC == null) {
            return;
        }
        // Checkout is logged with a float price under af_price, content type IAP and quantity
        // fixed at 1.
        Map<String, Object> params = new HashMap<>();
        params.put("af_price", oPrice);
        params.put("af_content_type", "IAP");
        params.put("af_content_id", productID);
        params.put("af_currency", sCurrencyCode);
        params.put("af_quantity", 1);
        AppsFlyerLib.getInstance().logEvent(m_AC, "af_initiated_checkout", params);
    }

    // 결재 정보 이벤트
    public static void AppsFlyerEventPaymentInfo() {
        if (m_AC == null) {
            return;
        }
        // af_success is always 1, since the method takes no arguments.
        Map<String, Object> params = new HashMap<>();
        params.put("af_success", 1);
        AppsFlyerLib.getInstance().logEvent(m_AC, "af_add_payment_info", params);
    }

    // 결재 완료 이벤트
    public static void AppsFlyerEventPayment(float oPrice, String productID, String sCurrencyCode) {
        if (m_AC == null) {
            return;
        }
        // Purchase uses af_revenue instead of af_price and adds the user id and the order id, both
        // read at call time from XlAccountAPI and IAPHandler.
        Map<String, Object> params = new HashMap<>();
        params.put("af_revenue", oPrice);
        params.put("af_content_type",  "IAP");
        params.put("af_content_id", productID);
        params.put("af_currency", sCurrencyCode);
        params.put("af_quantity", 1);
        params.put("af_param_1", XlAccountAPI.GetUserID());
        params.put("af_param_2", IAPHandler.getOrderID());
        AppsFlyerLib.getInstance().logEvent(m_AC, "af_purchase", params);
    }

    public static void AppsFlyerEventSpentCredits(int price, String contentType, String contentID) {
        if (m_AC == null) {
            return;
        }
        // Unlike the checkout and purchase events, the price here is an int.
        Map<String, Object> params = new HashMap<>();
        params.put("af_content_type", contentType);
        params.put("af_content_id",  contentID);
        params.put("af_price", price);
        AppsFlyerLib.getInstance().logEvent(m_AC, "af_spent_credits", params);
    }

    /**
     * Returns the UID read during Init, or the empty string if Init has not run or had no dev key.
     */
    public static String GetAppsFlyerUID() {
        return m_kAppsFlyerId;
    }
}
