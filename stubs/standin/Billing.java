// Stands in for Google Play billing (in-app purchase of the premium passes): no store, no network.
// It answers every purchase "not paid" unless a test calls setPaid(true). A paid answer only
// completes the purchase flow on the screen; premium itself stays the web service's CheckPremiumUser.
package standin;

import android.app.Activity;

public class Billing
{
	private static boolean paid = false;

	/** Test hook: what the next purchases answer. Off (unpaid) unless a test sets it. */
	public static void setPaid(boolean value)
	{
		paid = value;
	}

	/** Buys one product for the given payload (the member id); true when the purchase was paid. */
	public static boolean purchase(Activity activity, String productId, String payload)
	{
		return paid;
	}
}
