package common.UI.Interest.Current;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import common.UI.Component.CBarTextView;
import common.UI.Component.CHighlightTextView;
import common.UI.R;
import common.util.DataUtils;
import common.util.DisplayUtil;
import common.util.Logger;
import common.util.ViewUtil;

import java.util.List;

/**
 * 호가 테이블을 표시하기 위한 리스트 어댑터.
 */
public class CAskingPriceListAdapter extends BaseAdapter {
    public static final int TYPE_VOLUME = 1; // 잔량
    public static final int TYPE_PRICE = 2; // 호가

    public static final int DIRECTION_TOP = 1; // 위쪽 호가
    public static final int DIRECTION_BOTTOM = 2; // 아래쪽 호가

    private static final String TAG = "CAskingPriceListAdapter";

    private LayoutInflater mInflater;
    private Context mContext;
    private List<CAskingPriceInfo> mList;
    private int mBasePriceValue; // 호가 글자색을 정할 기준 가격.
    private int mCompareValue; // 잔량 or 현재가를 비교하기 위한 값.
    private int mResId = 0;
    private int mDataType = 0;
    private int mDirection = 0;
    private int mBarColor = 0;

    private int mPadding = 0;

    /**
     * Null until a row has been touched, so the popup listener can receive a null event.
     */
    private MotionEvent mMotionEvent; // 클릭 리스너에 전달할 마지막 터치 이벤트.
    private OnPopupClickListener mRouteClickListener;

    public interface OnPopupClickListener {
        void onClick(View view, MotionEvent event);
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mMotionEvent != null) {
                mMotionEvent.recycle();
            }
            mMotionEvent = MotionEvent.obtain(event);
            // Returning false keeps normal handling going, so the click listener still fires after
            // the event is stored.
            return false;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mRouteClickListener != null) {
                mRouteClickListener.onClick(v, mMotionEvent);
            }
        }
    };

    public void setOnPopupClickListener(OnPopupClickListener listener) {
        mRouteClickListener = listener;
    }

    /**
     * 호가, 잔량 리스트 어댑터를 위한 생성자.
     * @param context		컨텍스트.
     * @param list			리스트 데이터.
     * @param currPrice		비교 대상 값(현재가 또는 잔량).
     * @param resId			리스트 아이템 레이아웃 아이디.
     * @param dataType		데이터 타입(잔량, 호가).
     * @param direction		방향(상단, 하단).
     * @param barColor		잔량바 컬러.
     */
    public CAskingPriceListAdapter(Context context, List<CAskingPriceInfo> list, int currPrice,
                                   int resId, int dataType, int direction, int barColor) {
        // This form leaves mBasePriceValue at 0, so every price is drawn with color type 3.
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = list;
        mCompareValue = currPrice;
        mResId = resId;
        mDataType = dataType;
        mDirection = direction;
        mBarColor = barColor;
        // The 6dp padding is converted to pixels once and reused for every row.
        mPadding = DisplayUtil.dipToPx(mContext, 6.0F);
    }

    /**
     * 기준 가격을 함께 받는 생성자.
     * @param context			컨텍스트.
     * @param list				리스트 데이터.
     * @param currPrice			비교 대상 값(현재가 또는 잔량).
     * @param previousPrice		호가 글자색을 정할 기준 가격.
     * @param resId				리스트 아이템 레이아웃 아이디.
     * @param dataType			데이터 타입(잔량, 호가).
     * @param direction			방향(상단, 하단).
     * @param barColor			잔량바 컬러.
     */
    public CAskingPriceListAdapter(Context context, List<CAskingPriceInfo> list, int currPrice, int previousPrice,
                                   int resId, int dataType, int direction, int barColor) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = list;
        mCompareValue = currPrice;
        mBasePriceValue = previousPrice;
        mResId = resId;
        mDataType = dataType;
        mDirection = direction;
        mBarColor = barColor;
        mPadding = DisplayUtil.dipToPx(mContext, 6.0F);
    }

    @Override
    public int getCount() {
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(mResId, null, false);
        }

        CAskingPriceInfo info = getItem(position);

        if (mDataType == TYPE_VOLUME) { // 잔량 데이터를 처리한다.
            TextView txt1 = (TextView)view.findViewById(R.id.row_txt1);
            CBarTextView ratioView = (CBarTextView)view.findViewById(R.id.row_txt2);

            // The top table aligns volume to the left with left padding; any other direction
            // aligns it to the right.
            if (mDirection == DIRECTION_TOP) {
                txt1.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                txt1.setPadding(mPadding, 0, 0, 0);
            } else {
                txt1.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                txt1.setPadding(0, 0, mPadding, 0);
            }

            txt1.setText(ViewUtil.formatWholeNumber(info.volumn));

            // Ratio is this row's volume over the compare value, e.g. 300 / 1200 = 0.25 of the
            // bar. It is not clamped, so a volume above the compare value gives more than 1.
            int curVolume = DataUtils.parseInt(info.volumn);

            float ratio = 0f;
            if (curVolume != 0) {
                // A compare value of 0 or less leaves the ratio at 0 and avoids dividing by zero.
                if (mCompareValue > 0) {
                    ratio = (float)curVolume / mCompareValue;
                }
            } else {
                // A zero volume shows an empty cell and a 0 bar.
                txt1.setText("");
            }

            ratioView.setRatioBar(mDirection, mBarColor, ratio);

        } else { // 호가 데이터를 처리한다.
            CHighlightTextView txt1 = (CHighlightTextView)view.findViewById(R.id.row_txt1);

            txt1.setText(ViewUtil.formatWholeNumber(info.price));

            // Listeners are set on every bind. The tag carries this row's info, so the click
            // handler can read the row from the view.
            txt1.setOnTouchListener(mOnTouchListener);
            txt1.setOnClickListener(mOnClickListener);
            txt1.setTag(info);

            // 기준 가격과의 대소를 비교해서 값(호가) 글자색을 지정한다.
            int currValue = DataUtils.parseInt(info.price);
            if (currValue != 0) {
                int colorType;
                // No base price, or a price equal to it, uses color type 3; above it uses 2 and
                // below it uses 5. For example, base 10000 and price 10050 gives 2.
                if (mBasePriceValue == 0 || currValue == mBasePriceValue) {
                    colorType = 3;
                } else if (currValue > mBasePriceValue) {
                    colorType = 2;
                } else {
                    colorType = 5;
                }
                txt1.setTextColor(ViewUtil.getFontColor(mContext, colorType));
            } else {
                // A zero price shows an empty cell.
                txt1.setText("");
            }

            // 비교 대상 값과 같은 호가의 Row는 반짝임 효과를 추가한다.
            if (mCompareValue != 0 && currValue == mCompareValue) {
                txt1.startEffect(false);
                if (Logger.enabled) {
                    Logger.print(TAG, "price=" + currValue);
                }
            } else {
                txt1.stopEffect();
            }
        }

        return view;
    }

    /**
     * 현재가를 업데이트한다.
     * @param currPrice		현재 체결가.
     */
    public void updateCurrPrice(int currPrice) {
        // Same field as updateRemainVolumn; whether it means current price or total volume depends
        // on which table this adapter drives.
        if (Logger.enabled) {
            Logger.print(TAG, "mCompareValue=" + mCompareValue + ", currPrice=" + currPrice);
        }
        mCompareValue = currPrice;
        // Rebinds every row, so the highlight and bar ratios follow the new value.
        notifyDataSetChanged();
    }

    /**
     * 총 체결 잔량을 업데이트한다.
     * @param remainVolume		총 체결 잔량.
     */
    public void updateRemainVolumn(int remainVolume) {
        if (Logger.enabled) {
            Logger.print(TAG, "mCompareValue=" + mCompareValue + ", remainVolume=" + remainVolume);
        }
        // Every bar ratio is recomputed against this total on the rebind.
        mCompareValue = remainVolume;
        notifyDataSetChanged();
    }
}
