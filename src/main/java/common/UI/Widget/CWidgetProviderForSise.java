package common.UI.Widget;

import android.content.Context;

/**
 * Provider of the 시세 미니 위젯 (type 11/21).
 */
public class CWidgetProviderForSise extends CWidgetProviderAbstract {

	@Override
	protected CWidgetManagerAbstract getManager(Context context) {
		return CWidgetManagerForSise.getInstance(context);
	}
}
