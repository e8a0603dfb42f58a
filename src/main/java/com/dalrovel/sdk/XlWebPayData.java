/*
 * Singleton that holds the payment method name and the receipt parsed from a JSON string; each
 * getReceiptData call replaces the receipt.
 */
package com.dalrovel.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/** The last receipt that the web payment page handed over. */
public class XlWebPayData
{
	final static String TAG = "XlWebPayData";
	static XlWebPayData m_Inst = null;

	public String m_xlPayment = "";
	public JSONObject m_Receipt = null;

	public static XlWebPayData getInst()
	{
		if (m_Inst == null)
			m_Inst = new XlWebPayData();
		return m_Inst;
	}

	public void getReceiptData(String receipt)
	{
		try
		{
			m_Receipt = new JSONObject(receipt);
		}
		catch (JSONException e)
		{
			Log.e(TAG, "receipt is not JSON: " + receipt);
			// Text that is not a JSON object sets the receipt to null; the previous receipt is not
			// kept.
			m_Receipt = null;
		}
	}
}
