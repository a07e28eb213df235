package common.UI.Component.Internal;

import android.view.View;

/**
 * Implemented by the lists inside the pull-to-refresh views. setEmptyView is routed through the
 * outer view, which hands the view back through setEmptyViewInternal.
 */
public interface IEmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);
}
