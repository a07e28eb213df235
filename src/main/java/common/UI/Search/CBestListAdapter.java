/*
 * Binds CBestListData rows to list item views inflated from the layout id passed in, for the
 * ranked list shown by CBestInterestLayout. Rows are read by position from the list given to the
 * constructor, and item ids are simply those positions.
 */
package common.UI.Search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import common.UI.Component.CArrowTextView;
import common.UI.R;
import common.util.ViewUtil;

import java.util.ArrayList;

public class CBestListAdapter extends BaseAdapter {
    Context context;
    int iLayoutId;
    ArrayList<CBestListData> arlBestListData;
    LayoutInflater layoutInflater;

    /**
     * Keeps the list reference as given; CBestInterestLayout creates a new adapter for each
     * response instead of changing this one.
     */
    CBestListAdapter(Context context, int iLayoutId, ArrayList<CBestListData> arlBestListData) {
        this.context = context;
        this.iLayoutId = iLayoutId;
        this.arlBestListData = arlBestListData;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arlBestListData.size();
    }

    @Override
    public CBestListData getItem(int position) {
        return arlBestListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; inflating with the parent but without attaching
        // gives correct layout params and leaves attachment to the ListView.
        if(convertView == null) {
            convertView = layoutInflater.inflate(iLayoutId, parent, false);
        }

        // Every field is set on each call, so a recycled row never keeps values from the row it
        // showed before.
        TextView txv_count = convertView.findViewById(R.id.txv_best_sub_count);
        txv_count.setText(ViewUtil.formatWholeNumber(arlBestListData.get(position).strCount));

        TextView txv_rank = convertView.findViewById(R.id.txv_best_sub_rank);
        txv_rank.setText(arlBestListData.get(position).strRank);

        TextView txv_companyName = convertView.findViewById(R.id.txv_best_sub_company_name);
        txv_companyName.setText(arlBestListData.get(position).strCompanyName);

        TextView txv_currentPrice = convertView.findViewById(R.id.txv_best_sub_current_price);
        txv_currentPrice.setText(ViewUtil.formatWholeNumber(arlBestListData.get(position).strCurrentPrice));
        // The change type sets the price color and the arrow and color of the compare value; it
        // must parse as an int or Integer.parseInt throws NumberFormatException.
        ViewUtil.setFontColor(this.context, txv_currentPrice, Integer.parseInt(arlBestListData.get(position).strChangeType));

        CArrowTextView txv_yesterdayCompare = convertView.findViewById(R.id.txv_best_sub_yesterday_compare);
        txv_yesterdayCompare.setText(arlBestListData.get(position).strYesterdayCompare);
        ViewUtil.setArrowIconAndColor(this.context, txv_yesterdayCompare.getTextView(), Integer.parseInt(arlBestListData.get(position).strChangeType));

        return convertView;
    }
}
