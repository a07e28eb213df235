/*
 * Adapter that binds each CPowerSearchAdapterData entry into a row showing its name and its
 * formatted value. It keeps the list reference it is given, so changes the caller makes to that
 * list appear the next time the view redraws.
 */
package common.UI.Search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import common.UI.R;

import java.util.List;

/**
 *  설 명 : 기업분석 검색 Adapter
 */
public class CPowerSearchRankListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<CPowerSearchAdapterData> mDataList;
    private Context mContext;

    public CPowerSearchRankListAdapter(Context context, List<CPowerSearchAdapterData> dataList) {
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
        // All rows report id 0, so callers identify rows by position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is and only its texts are replaced.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ui_power_search_rank_scroll_row, null, false);
        }


        CPowerSearchAdapterData adapterData = mDataList.get(position);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.search_name_text_view);
        nameTextView.setText(adapterData.name);
        // Every value is written into the same text view, so only the last one stays visible;
        // entries built by CPowerSearchRankLayout carry exactly one value.
        for (int i = 0; i < adapterData.values.length; i++) {
            TextView textView = (TextView) convertView.findViewById(R.id.search_values_text_view);
            textView.setText(adapterData.values[i]);
        }

        return convertView;
    }
}
