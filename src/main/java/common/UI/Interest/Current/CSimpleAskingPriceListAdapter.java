/*
 * Turns a list of CAskingPriceInfo into order-book rows, with the price in a highlight text view
 * and the volume beside it. Rows in the first half get the BUY colors and the rest get the SELL
 * colors. Each price is colored against the base price, and the row whose price equals the compare
 * value runs a highlight effect; updateCompareValue moves that highlight and redraws. Touches on
 * the price text are captured so that a click reports both the view, tagged with its item, and the
 * last touch event to OnPopupClickListener.
 */
package common.UI.Interest.Current;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import common.UI.Component.CHighlightTextView;
import common.UI.R;
import common.util.DataUtils;
import common.util.Logger;
import common.util.ViewUtil;

import java.util.List;

public class CSimpleAskingPriceListAdapter extends BaseAdapter {
    private final static String TAG = CSimpleAskingPriceListAdapter.class.getSimpleName();

    /**
     * The PRICE color fills the whole row and the VOLUME color fills the volume text; the choice
     * depends only on row position.
     */
    public final static int COLOR_BUY_PRICE = Color.parseColor("#eff4f9"); // 하늘색계열 (호가)
    public final static int COLOR_BUY_VOLUME = Color.parseColor("#e5ebf4"); // 하늘색계열 (호가)
    public final static int COLOR_SELL_PRICE = Color.parseColor("#fdf1f1"); // 핑크색계열 (호가)
    public final static int COLOR_SELL_VOLUME = Color.parseColor("#fce6e6"); // 핑크색계열 (호가)

    //==============================================================================================
    private static class CViewHolder {
        CHighlightTextView rowText1;
        TextView rowText2;
    }

    /**
     * Receives the clicked price view and the copy of the last touch event taken by
     * mOnTouchListener.
     */
    public interface OnPopupClickListener {
        void onClick(View view, MotionEvent event);
    }

    //==============================================================================================
    private Context mContext;
    private LayoutInflater mInflater;

    private List<CAskingPriceInfo> mList; // 호가잔량 데이터
    /**
     * A value of 0 turns the highlight off for every row.
     */
    private int mCompareValue; // 깜빡임을 줄 값
    /**
     * When 0, every non-zero price gets the neutral color index 3.
     */
    private int mBasePriceValue;

    /**
     * Written by the touch listener and read by the click listener.
     */
    private MotionEvent mMotionEvent = null;

    private OnPopupClickListener mAdapterListener;

    public CSimpleAskingPriceListAdapter(Context context, List<CAskingPriceInfo> list, int compareValue, int basePrice) {
        super();

        mContext = context;
        mInflater = LayoutInflater.from(context);

        mList = list;
        mCompareValue = compareValue;
        mBasePriceValue = basePrice;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public CAskingPriceInfo getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CViewHolder holder = null;
        int totalCount = getCount();
        CAskingPriceInfo item = getItem(position);

        // A fresh row is inflated on every call instead of reusing convertView, so the tag is
        // always empty and a new holder and listeners are built each time.
        convertView = mInflater.inflate(R.layout.ui_interest_current_simple_asking_price_list_row, null, false);
        holder = (CViewHolder) (convertView.getTag() == null ? null : convertView.getTag());
        if (holder == null) {
            holder = new CViewHolder();
            holder.rowText1 = (CHighlightTextView) convertView.findViewById(R.id.row_txt1);
            holder.rowText2 = (TextView) convertView.findViewById(R.id.row_txt2);
            holder.rowText1.setOnTouchListener(mOnTouchListener);
            holder.rowText1.setOnClickListener(mOnClickListener);

            convertView.setTag(holder);
        }

        // Example: with 10 rows, totalCount / 2 is 5, so positions 0 to 4 get buy colors and 5 to
        // 9 get sell colors; with 11 rows, 5 to 10 get sell colors.
        if (position < totalCount / 2) {
            convertView.setBackgroundColor(COLOR_BUY_PRICE);
            holder.rowText2.setBackgroundColor(COLOR_BUY_VOLUME);
        } else {
            convertView.setBackgroundColor(COLOR_SELL_PRICE);
            holder.rowText2.setBackgroundColor(COLOR_SELL_VOLUME);
        }

        holder.rowText1.setText(ViewUtil.formatWholeNumber(item.price));
        // Tagging the item lets the click listener's view carry its row data.
        holder.rowText1.setTag(item);

        //------------------------------------------------------------------------------
        // 기준가 대비 색상
        int price = DataUtils.parseInt(item.price);
        if (price != 0) {
            int color = 0;
            // Example with base 10000: 10000 gives index 3, 10050 gives index 2 and 9950 gives
            // index 5.
            if ((mBasePriceValue == 0) || (price == mBasePriceValue)) {
                color = ViewUtil.getFontColor(mContext, 3);

            } else if (price > mBasePriceValue) {
                color = ViewUtil.getFontColor(mContext, 2);

            } else {
                color = ViewUtil.getFontColor(mContext, 5);
            }

            holder.rowText1.setTextColor(color);

        } else {
            // A zero price leaves the cell blank instead of showing a number.
            holder.rowText1.setText("");
        }

        // 깜빡임 여부 처리
        if ((mCompareValue != 0) && (price == mCompareValue)) {
            holder.rowText1.startEffect(false);
            if (Logger.ENABLED) {
                Logger.verbose(TAG, "price=" + price);
            }
        } else {
            holder.rowText1.stopEffect();
        }

        // Volume uses the same whole-number formatting as price.
        holder.rowText2.setText(ViewUtil.formatWholeNumber(item.volumn));

        return convertView;
    }

    public void setOnPopupClickListener(OnPopupClickListener callback) {
        mAdapterListener = callback;
    }

    public void updateCompareValue(int compareValue) {
        mCompareValue = compareValue;
        // Redraws every row so the highlight moves to the new price.
        notifyDataSetChanged();
    }

    //==============================================================================================
    // Callback
    //==============================================================================================
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returns false so the click still fires. A copy of the last touch event is kept for
            // the click handler to pass on.
            mMotionEvent = MotionEvent.obtain(motionEvent);
            return false;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks are dropped when no listener is set; otherwise the listener gets the view and
            // the last captured touch.
            if (mAdapterListener != null) {
                mAdapterListener.onClick(view, mMotionEvent);
            }
        }
    };

}
