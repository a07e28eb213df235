/*
 * Shows news rows in a list, newest first, by binding each row's formatted date and title into an
 * inflated row layout. The adapter sorts the list it is given in place and keeps that same list,
 * so a caller that appends rows to it and then calls notifyDataSetChanged gets them re-sorted
 * before the list redraws. Each row view carries its row data as its tag so click handlers can
 * read it back.
 */
package common.UI.Component.News;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import common.Data.Network.Res.CTR_ND01;
import common.UI.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CNewsListAdapter extends BaseAdapter {
    /**
     * Orders by newsDate as a plain string, descending: the sign flip turns the ascending
     * compareTo into newest-first, which only holds while all dates share one fixed-width digit
     * format.
     */
    private static final Comparator<CTR_ND01.RowData> newsComparator = new Comparator<CTR_ND01.RowData>() {
        @Override
        public int compare(CTR_ND01.RowData lhs, CTR_ND01.RowData rhs) {
            return lhs.newsDate.compareTo(rhs.newsDate) * -1;
        }
    };

    private ArrayList<CTR_ND01.RowData> mDataSource;
    private LayoutInflater mInflater;
    private int mLayoutResourceId;

    public CNewsListAdapter(Context context, int layoutResourceId, ArrayList<CTR_ND01.RowData> dataSource) {
        mLayoutResourceId = layoutResourceId;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The caller's list itself is sorted, not a copy, so the caller sees the new order too.
        Collections.sort(dataSource, newsComparator);
        mDataSource = dataSource;
    }

    @Override
    public int getCount() {
        return mDataSource == null ? 0 : mDataSource.size();
    }

    @Override
    public CTR_ND01.RowData getItem(int position) {
        return mDataSource != null && mDataSource.size() > position ? mDataSource.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row view is offered; a recycled view keeps its old
            // text until it is rebound below.
            convertView = mInflater.inflate(mLayoutResourceId, parent, false);
        }

        CTR_ND01.RowData row = getItem(position);
        TextView textView = (TextView)convertView.findViewById(R.id.news_list_item_date);
        textView.setText(CNewsUtil.convertDateString(row.newsDate));
        textView = (TextView)convertView.findViewById(R.id.news_list_item_title);
        textView.setText(row.newsTitle);
        // CNewsListView's item click handler reads this tag to find the tapped row.
        convertView.setTag(row);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-sorting here puts rows the owner appended to the shared list into date order before
        // the list redraws.
        Collections.sort(mDataSource, newsComparator);
        super.notifyDataSetChanged();
    }
}
