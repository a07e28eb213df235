/*
 * Adapter over a String[][] of condition rows, where element 0 of a row is the title, element 2
 * the unit and element 5 the help text, so each row needs at least six elements. getView shows the
 * title cut before its first "(", along with the unit. It also wires the question button to a
 * CPowerSearchQuestionView tooltip anchored at that button, and forwards a whole-row click to the
 * listener from setOnItemClickListener. updateDatus swaps the array and refreshes the list.
 */
package common.UI.Search;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.UI.R;

public class CPowerConditionAdapter extends BaseAdapter
{

    private int mLayoutResId;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * May be null, in which case getCount reports 0 rows.
     */
    private String[][] mItems;
    private AdapterView.OnItemClickListener mItemClickListener;
    /**
     * Overwritten on every getView call with the title of the row being bound.
     */
    private String mTitle;

    public CPowerConditionAdapter(Context context, int layoutResId, String[][] items)
    {
        mContext = context;
        mLayoutResId = layoutResId;
        mItems = items;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        if (mItems == null)
            return 0;
        return mItems.length;
    }

    @Override
    public String[] getItem(int position)
    {
        if (mItems == null)
            return null;
        return mItems[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent)
    {

        View v = convertView;
        if (v == null)
        {
            // Recycled views are reused as is; the listeners below are set again on each bind so
            // that they refer to the current row.
            LinearLayout layout = (LinearLayout) mInflater.inflate(mLayoutResId, parent, false);
            v = layout;
        }

        String[] item = getItem(position);
        final String title = item[0];
        final String unit = item[2];
        final String questionContents = item[5];

        mTitle = title;

        // 조건명에 아이콘있는 경우 아이콘 부분제외하고 조건명으로 한다
        int iconOff = title.indexOf("(");
        if (iconOff != -1)
        {
            mTitle = title.substring(0, iconOff);
        }

        final TextView titleText = (TextView) v.findViewById(R.id.menu_title_text);
        final TextView titlePrice = (TextView) v.findViewById(R.id.title_price_text);

        titleText.setText(mTitle);
        titlePrice.setText("단위 : " + unit);

        ImageView btnQuetion = (ImageView) v.findViewById(R.id.question_button);

        // 눌린 버튼의 위치를 기준으로 툴팁을 띄운다
        btnQuetion.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                Rect displayFrame = new Rect();

                // Screen coordinates of the tapped button, used to place the tooltip.
                v.getGlobalVisibleRect(displayFrame);

                CPowerSearchQuestionView questionView = new CPowerSearchQuestionView(mContext);
                questionView.showTooltip(displayFrame, title, questionContents);

            }

        });

        v.setFocusable(true);
        v.setClickable(true);
        // The row click reaches the listener with parent cast to AdapterView, so the adapter must
        // be used inside an AdapterView or the cast throws. The id argument is the clicked view's
        // id, not getItemId.
        v.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (mItemClickListener != null)
                {
                    mItemClickListener.onItemClick((AdapterView<?>) parent, v, position, v.getId());
                }

            }

        });
        return v;
    }

    /**
     * 아이템 클릭 리스너 설정
     *
     * @param listener 아이템 클릭 리스너
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        mItemClickListener = listener;
    }

    /**
     * 데이터 setting
     *
     * @param items 데이터
     */
    public void updateDatus(String[][] items)
    {
        mItems = items;
        notifyDataSetChanged();
    }

}
