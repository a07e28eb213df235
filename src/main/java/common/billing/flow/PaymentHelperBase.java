/*
 * Holds the activity context and the billing client; initClient must run before client is used,
 * and disposeClient once a request ends.
 */
package common.billing.flow;

import android.app.Activity;
import android.content.Context;

import com.c.a.a_2;

import common.Data.Network.Res.CTR_EX_Code;

public abstract class PaymentHelperBase {

	protected a_2 client;
	private Context context;

	public PaymentHelperBase(Activity activity) {
		this.context = activity;
	}

	protected final void initClient() {
		client = a_2.a(context, CTR_EX_Code.isDebugMode() ? "development" : "release");
	}

	protected final void disposeClient() {
		client.a();
	}
}
