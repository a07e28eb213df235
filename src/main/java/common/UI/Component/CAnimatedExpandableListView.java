package common.UI.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Expandable list whose adapter supplies its children through getRealChildView and
 * getRealChildrenCount. The adapter base answers the plain ExpandableListAdapter calls from
 * those, so a group's children can be laid out by the list like any other rows.
 */
public class CAnimatedExpandableListView extends ExpandableListView {

	public CAnimatedExpandableListView(Context context) {
		super(context);
	}

	public CAnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CAnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Adapter base for CAnimatedExpandableListView.
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}
}
