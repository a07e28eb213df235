/*
 * Adapter for rows that pair a fixed name with a horizontal scroller of value cells, all of which
 * share one horizontal offset so the columns move together. Clicks, long clicks and touches on a
 * row go to listeners set on the adapter, with the row position taken from the view's tag.
 * updateScroll stores a new offset and rebinds the rows, and getView applies it to each row it
 * binds.
 */
package common.UI.Search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.UI.R;

import java.util.List;

/**
 *  설 명 : 기업분석 검색 Adapter
 */
public class CPowerSearchSplitListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<CPowerSearchAdapterData> mDataList;
    /**
     * Shared horizontal offset, set by updateScroll and applied to every row when it is bound.
     */
    private int scrollX;
    private Context mContext;
    /**
     * Each listener may be null, and then its events are ignored.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickIListener;
    private View.OnTouchListener mOnTouchListener;

    public CPowerSearchSplitListAdapter(Context context, List<CPowerSearchAdapterData> dataList) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public CPowerSearchAdapterData getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0; the listeners receive the position from the tag instead.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Handlers are attached once when a row is inflated; they read the tag at event time, so a
        // recycled row reports the position it currently shows.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ui_power_search_split_list_scroll_row, null, false);
            convertView.setClickable(true);
            convertView.setFocusable(true);
            convertView.setLongClickable(true);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets a null parent and id 0, so it must rely on the position
                    // only.
                    if (mOnItemClickListener != null && v.getTag() != null)
                        mOnItemClickListener.onItemClick(null, v, Integer.parseInt(v.getTag().toString()), 0);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemLongClickIListener != null && v.getTag() != null)
                        mOnItemLongClickIListener.onItemLongClick(null, v, Integer.parseInt(v.getTag().toString()), 0);
                    // Returns false, so the framework treats the long click as not consumed.
                    return false;
                }
            });
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mOnTouchListener != null)
                        mOnTouchListener.onTouch(v, event);
                    // The touch is only observed and false is returned, so the row's own click and
                    // long-click handling still runs.
                    return false;
                }
            });
        }
        // Set on every bind, which keeps the tag in step when a row is recycled for another
        // position.
        convertView.setTag(position);

        CPowerSearchAdapterData adapterData = mDataList.get(position);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.search_name_text);
        nameTextView.setText(adapterData.name);
        CPowerHorizontalScrollView scrollView = (CPowerHorizontalScrollView) convertView.findViewById(R.id.horizontal_scroller);
        // Cells are added only while the scroller is empty, so their count is fixed by the first
        // entry bound to this row; later entries must have at least that many values. For example,
        // a row first built with 3 values reads values[0] to values[2] on every reuse.
        if (scrollView.getContentViewCount() == 0) {
            LinearLayout.LayoutParams contentViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            for (int i = 0; i < adapterData.values.length; i++) {
                View contentView = mInflater.inflate(R.layout.ui_power_search_split_list_scroll_row_text, null, false);
                scrollView.addContentView(contentView, contentViewLayoutParams);
            }
        }
        int size = scrollView.getContentViewCount();
        for (int i = 0; i < size; i++) {
            TextView textView = (TextView) scrollView.getContentViewAt(i);
            textView.setText(adapterData.values[i]);
        }

        // Each bind moves the row to the shared offset, so a recycled row does not keep its old
        // position.
        scrollView.scrollTo(scrollX, 0);
        return convertView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        this.mOnTouchListener = listener;
    }

    /**
     * Only l is used; notifyDataSetChanged rebinds the rows so each one is scrolled to the same X,
     * e.g. l = 120 puts every bound row at scrollTo(120, 0).
     */
    public void updateScroll(int l, int t, int oldl, int oldt) {
        scrollX = l;
        notifyDataSetChanged();
    }
}
