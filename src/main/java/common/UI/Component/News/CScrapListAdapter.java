/*
 * Shows saved scrap entries newest first, binding each entry's formatted date and title into an
 * inflated row layout, with the entry as the row's tag. The adapter sorts the list it is given in
 * place and keeps it; updateDataSource swaps in a new list, and every notifyDataSetChanged
 * re-sorts the current list before the list redraws.
 */
package common.UI.Component.News;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import common.UI.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CScrapListAdapter extends BaseAdapter {
    /**
     * Newest-first by the date string: the ascending compareTo result has its sign flipped.
     */
    private static final Comparator<CStockScrapInfo> scrapComparator = new Comparator<CStockScrapInfo>() {
        @Override
        public int compare(CStockScrapInfo lhs, CStockScrapInfo rhs) {
            return lhs.date.compareTo(rhs.date) * -1;
        }
    };

    private ArrayList<CStockScrapInfo> mDataSource;
    private LayoutInflater mInflater;
    private int mLayoutResourceId;

    public CScrapListAdapter(Context context, int layoutResourceId, ArrayList<CStockScrapInfo> dataSource) {
        mLayoutResourceId = layoutResourceId;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Sorting happens on the caller's list itself, not on a copy.
        Collections.sort(dataSource, scrapComparator);
        mDataSource = dataSource;
    }

    @Override
    public int getCount() {
        return mDataSource == null ? 0 : mDataSource.size();
    }

    @Override
    public CStockScrapInfo getItem(int position) {
        // A null list or a position past the end gives null.
        return mDataSource != null && mDataSource.size() > position ? mDataSource.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutResourceId, parent, false);
        }

        CStockScrapInfo stockScrapInfo = getItem(position);
        TextView textView = (TextView)convertView.findViewById(R.id.news_list_item_date);
        textView.setText(CNewsUtil.convertDateString(stockScrapInfo.date));
        textView = (TextView)convertView.findViewById(R.id.news_list_item_title);
        textView.setText(stockScrapInfo.title);
        // CScrapListView's click handler reads this tag to decide where a tapped scrap opens.
        convertView.setTag(stockScrapInfo);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        Collections.sort(mDataSource, scrapComparator);
        super.notifyDataSetChanged();
    }

    /**
     * Replaces the list reference and sorts the new list in place; later counts, lookups and sorts
     * all use this new list.
     */
    public void updateDataSource(final ArrayList<CStockScrapInfo> dataSource) {
        mDataSource = dataSource;
        notifyDataSetChanged();
    }
}
