/*
 * Feeds a list view one row per CInterestInfo, showing only its name. The view asks getCount for
 * the row total, then calls getView for each visible position, and getView reads the item through
 * getItem.
 */
package common.UI.My.Portfolio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import common.UI.Interest.Detail.CInterestInfo;
import common.UI.R;

import java.util.List;

/**
 * 포트폴리오 보유종목 추가: 선택한 관심그룹의 종목 목록 (한 행에 종목명)
 */
public class CMyPortfolioInterestAdapter extends BaseAdapter {
    /**
     * Created once from the given context and used for every row inflation.
     */
    private final LayoutInflater mInflater;
    /**
     * Holds the caller's list reference itself, not a copy, so a null list is allowed and simply
     * shows nothing.
     */
    private final List<CInterestInfo> mList;

    public CMyPortfolioInterestAdapter(Context context, List<CInterestInfo> list, int interestGroupID) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are not reached for it.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public CInterestInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its layout; only its name text is set again below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ui_my_portfolio_add_dialog_list_row, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name_text);
        name.setText(getItem(position).name);
        return convertView;
    }
}
