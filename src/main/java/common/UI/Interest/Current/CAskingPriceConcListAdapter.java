/*
 * Binds a list of CAskingPriceInfo rows to single-text row views, showing either each row's volume
 * or its price depending on the data type fixed at construction. The list reference is kept as
 * given and read at draw time, so the adapter reflects whatever that list holds when the ListView
 * next asks for rows.
 */
package common.UI.Interest.Current;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import common.UI.R;
import common.util.ViewUtil;

import java.util.List;

/**
 * 체결기준 호가 테이블을 표시하기 위한 리스트 어댑터.
 */
public class CAskingPriceConcListAdapter extends BaseAdapter {
    public static final int TYPE_VOLUME = 1; // 잔량
    public static final int TYPE_PRICE = 2; // 호가

    private LayoutInflater mInflater;
    private Context mContext;
    private List<CAskingPriceInfo> mList;
    /**
     * Layout inflated for each new row; it must contain a TextView with id row_txt1, which getView
     * looks up and casts.
     */
    private int mResId = 0;
    /**
     * TYPE_VOLUME selects the volume branch in getView; any other value, including the default 0,
     * falls to the price branch.
     */
    private int mDataType = 0;

    /**
     * constructor.
     * @param context		컨텍스트.
     * @param list			리스트 데이터.
     * @param resId			리스트 아이템 레이아웃 아이디.
     * @param dataType		데이터 타입(잔량, 호가).
     */
    public CAskingPriceConcListAdapter(Context context, List<CAskingPriceInfo> list, int resId, int dataType) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = list;
        mResId = resId;
        mDataType = dataType;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView and getItem are not asked for a position and
        // the null return of getItem is not reached from getView.
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    @Override
    public CAskingPriceInfo getItem(int position) {
        if (mList == null) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view is reused as-is and only its text and color are overwritten; a new row
        // is inflated without a parent.
        if (view == null) {
            view = mInflater.inflate(mResId, null, false);
        }

        CAskingPriceInfo info = getItem(position);

        TextView txt1 = (TextView)view.findViewById(R.id.row_txt1);

        if (mDataType == TYPE_VOLUME) {
            txt1.setText(ViewUtil.formatWholeNumber(info.volumn));

            // 체결구분에 따라 글자색을 지정한다.
            int tradeType = info.tradeType;
            // tradeType 1 gets color code 5, 2 gets code 2, and anything else gets code 3,
            // including the default 0 left by the two-argument CAskingPriceInfo constructor.
            if (tradeType == 1) {
                ViewUtil.setFontColor(mContext, txt1, 5);
            } else if (tradeType == 2) {
                ViewUtil.setFontColor(mContext, txt1, 2);
            } else {
                ViewUtil.setFontColor(mContext, txt1, 3);
            }

        } else {
            txt1.setText(ViewUtil.formatWholeNumber(info.price));
            // In the price branch the row's changeType is passed straight through as the color
            // code.
            ViewUtil.setFontColor(mContext, txt1, info.changeType);
        }

        return view;
    }
}
