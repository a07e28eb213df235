/*
 * Adapter over the chosen CPowerCondition entries. Each row shows the title, cut before its first
 * "(" and drawn bold, and a two-line range built from startPrice and finishPrice with grouped
 * thousands and the unit. A close button's click goes to the listener from
 * setOnItemCloseClickListener with the row position. updateTitle replaces the list and refreshes.
 * getItem returns null, so callers map positions through their own copy of the list.
 */
package common.UI.Search;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.UI.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CPowerConditionSelectAdapter extends BaseAdapter
{

    private int mLayoutResId;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Starts empty. updateTitle stores the caller's list reference, which must not be null because
     * getCount calls size() on it.
     */
    private ArrayList<CPowerCondition> mPowerConditionList = new ArrayList<CPowerCondition>();
    private AdapterView.OnItemClickListener mItemTitleClickListener;
    /**
     * "#,###" renders 1500000 as "1,500,000" when the default locale groups with commas.
     */
    private DecimalFormat mPriceFormat = new DecimalFormat("#,###");
    private AdapterView.OnItemClickListener mOnClickCloseListener;

    public CPowerConditionSelectAdapter(Context context, int layoutResId)
    {
        mContext = context;
        mLayoutResId = layoutResId;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        if (mPowerConditionList.size() == 0)
            return 0;
        return mPowerConditionList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {

        View v = convertView;
        if (v == null)
        {
            LinearLayout layout = (LinearLayout) mInflater.inflate(mLayoutResId, parent, false);
            v = layout;
        }

        String title = mPowerConditionList.get(position).title;
        String startPrice = mPowerConditionList.get(position).startPrice;
        String finishPrice = mPowerConditionList.get(position).finishPrice;
        String unit = mPowerConditionList.get(position).unit;

        // 조건명에 아이콘있는 경우 아이콘 부분제외하고 조건명으로 한다
        int iconOff = title.indexOf("(");
        if (iconOff != -1)
        {
            title = title.substring(0, iconOff);
        }

        final TextView selectText = (TextView) v.findViewById(R.id.select_title_text);
        final TextView BetweenText = (TextView) v.findViewById(R.id.select_title_text_price1);

        final ImageButton btnClose = (ImageButton) v.findViewById(R.id.close_button);
        selectText.setText(title);
        // 굵은 글씨로 표시
        selectText.setPaintFlags(selectText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        // Both prices must be integer strings within int range, or parseInt throws. With start
        // "1000" and finish "25000", the text reads "1,000" + unit + " 이상", then a line break,
        // then "25,000" + unit + " 이하".
        BetweenText.setText(mPriceFormat.format(Integer.parseInt(startPrice)) + unit + " 이상\n" +
                mPriceFormat.format(Integer.parseInt(finishPrice)) + unit + " 이하");
        // 굵은 글씨로 표시
        BetweenText.setPaintFlags(selectText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

        // Reassigned on every bind, so a recycled view reports the position it currently shows.
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnClickCloseListener != null)
                {
                    mOnClickCloseListener.onItemClick((AdapterView<?>) parent, v, position, v.getId());
                }

            }

        });
        return v;
    }

    /**
     * 타이틀 클릭 listener
     *
     * @param listener listener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        mItemTitleClickListener = listener;
    }

    /**
     * (X)버튼 클릭 리스너
     *
     * @param listener X버튼 클릭 listener
     */
    public void setOnItemCloseClickListener(AdapterView.OnItemClickListener listener)
    {
        mOnClickCloseListener = listener;
    }

    /**
     * 데이터 값 대입
     *
     * @param items 데이터 값
     */
    public void updateTitle(ArrayList<CPowerCondition> items)
    {
        mPowerConditionList = items;
        notifyDataSetChanged();
    }

}
