package common.UI.Widget;

import android.content.Context;

/**
 * Provider of the 뉴스 위젯 (type 31).
 */
public class CWidgetProviderForNews extends CWidgetProviderAbstract {

	@Override
	protected CWidgetManagerAbstract getManager(Context context) {
		return CWidgetManagerForNews.getInstance(context);
	}
}
