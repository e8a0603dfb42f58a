package com.torbenix.grant;

/**
 * The answer for one permission, from a silent check or from the system prompt.
 */
public interface GrantCallback
{
	void onGranted(String permission);

	void onDeny(String permission);

	void onDenyNeverAsk(String permission);
}
