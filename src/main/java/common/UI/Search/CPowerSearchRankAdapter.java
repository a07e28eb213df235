/*
 * Adapter over a two-dimensional string array. The first string of each row labels a checkbox, and
 * the one selected position is shown checked. Items are replaced through updateDatus and the
 * selection through setSelPos.
 */
package common.UI.Search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import common.UI.R;

public class CPowerSearchRankAdapter extends BaseAdapter {
	private Context mContext;
	private int mLayoutResId;
	private String[][] mItems;
	private LayoutInflater mInflater;
    /**
     * -1 leaves every row unchecked.
     */
    private int mSelPos = -1;
    private int mPage;

	public CPowerSearchRankAdapter(Context context, int layoutResId, String[][] items, int page) {
		this.mContext = context; 
		this.mLayoutResId = layoutResId;
		this.mItems = items;
		this.mPage = page;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
	    // A null array counts as empty, so no rows are requested.
	    if (mItems == null) {
	        return 0;
	    }
		return mItems.length;
	}

	@Override
	public String[] getItem(int position) {
	    if(mItems == null) {
	        return null;
	    }
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout view = (LinearLayout) convertView;
		String item;
		if (view == null) {
			view = (LinearLayout) mInflater.inflate(mLayoutResId, parent, false);
		}
	    
		// Only the row's first string is shown, cut at its first "(", so "ABC(x)" shows as "ABC".
		item = getItem(position)[0];
        // 컬럼명에서 괄호 이후 부분 자르기
        String column = item;
        int index = column.indexOf("(");
        if(index != -1) {
            column = column.substring(0, index);
        }
        ((CheckBox)view.findViewById(R.id.title_text_view)).setText(column);
        
        // Each row is set explicitly to checked or unchecked, because a recycled view would
        // otherwise keep the previous row's state.
        if (position == mSelPos) {
             ((CheckBox)view.findViewById(R.id.title_text_view)).setChecked(true);
        } else {
             ((CheckBox)view.findViewById(R.id.title_text_view)).setChecked(false);
        }

		return view;
	}

    
    /**
     * 개별 아이템 선택
     */
    public void setSelPos(int selPos) {
        // Does not refresh the list; the caller has to notify the adapter for the checkmark to
        // move.
        this.mSelPos = selPos;
    }

    public void updateDatus(String[][] items) {
        this.mItems = items;
        notifyDataSetChanged();
    }
}
