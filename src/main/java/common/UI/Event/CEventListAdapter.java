/*
 * Feeds a ListView with two kinds of rows from one list: banner rows (CTR_EV03.RowData), shown as
 * bitmaps, followed by text rows (CTR_EV04.RowData), shown as a date and a title. setTrData
 * replaces the whole list on a reload, and addTrData appends more text rows for a later page.
 * getItemViewType picks the layout by checking each row's class. Bitmaps of banners replaced by a
 * reload are kept in mRecycleDataSource by position and recycled when getView binds that position
 * again.
 */
package common.UI.Event;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import common.Data.BaseInfo;
import common.Data.Network.Res.CTR_EV03;
import common.Data.Network.Res.CTR_EV04;
import common.UI.R;
import common.util.DisplayUtil;
import common.util.Logger;

import java.util.ArrayList;

public class CEventListAdapter extends BaseAdapter {
    private static final String TAG = CEventListAdapter.class.getSimpleName();

    private static final int TYPE_NONE = -1;
    private static final int TYPE_BANNER = 1;
    private static final int TYPE_LIST = 2;

    /**
     * Top padding in dip, applied only to the row at position 0.
     */
    private static final float PADDING_TOP = 14.66f;

    private final ArrayList<BaseInfo> mDataSource;
    /**
     * Banner rows from before the last setTrData, keyed by list position. getView recycles each
     * one's bitmap once a new banner is bound at the same position.
     */
    private final SparseArray<CTR_EV03.RowData> mRecycleDataSource;

    private final Context mContext;
    private final LayoutInflater mInflater;

    public CEventListAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mDataSource = new ArrayList<>();
        mRecycleDataSource = new SparseArray<>();
    }

    /**
     * Appends the page's rows after those already held. A null rowList leaves the list unchanged
     * but still notifies the view.
     */
    public void addTrData(CTR_EV04 data) {
        if (data.rowList != null) {
            mDataSource.addAll(data.rowList);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mDataSource == null) {
            return 0;
        }

        return mDataSource.size();
    }

    @Override
    public BaseInfo getItem(int position) {
        if (mDataSource == null) {
            return null;
        }

        if (mDataSource.size() > position) {
            return mDataSource.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        // Positions outside the list, and rows of any other class, map to TYPE_NONE, for which
        // getView returns null.
        if (position < 0 || position >= mDataSource.size()) {
            return TYPE_NONE;
        }

        BaseInfo baseInfo = mDataSource.get(position);
        if (baseInfo instanceof CTR_EV03.RowData) {
            viewType = TYPE_BANNER;
        } else if (baseInfo instanceof CTR_EV04.RowData) {
            viewType = TYPE_LIST;
        } else {
            viewType = TYPE_NONE;
        }

        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int viewType = getItemViewType(position);

        if (viewType == TYPE_BANNER) {
            if (view == null) {
                view = mInflater.inflate(R.layout.ui_event_main_banner_item,
                        parent, false);
            }

            CTR_EV03.RowData rowData = (CTR_EV03.RowData) getItem(position);

            CEventImageView imageView = (CEventImageView) view
                    .findViewById(R.id.ui_event_main_banner_item_imageview);

            // Padding is set on both branches because convertView may come from a row at another
            // position. Only position 0 gets the 14.66 dip top gap, converted to pixels for the
            // screen density.
            if (position == 0) {
                imageView.setPadding(imageView.getPaddingLeft(),
                        DisplayUtil.dipToPx(mContext, PADDING_TOP),
                        imageView.getPaddingRight(),
                        imageView.getPaddingBottom());
            } else {
                imageView.setPadding(imageView.getPaddingLeft(), 0,
                        imageView.getPaddingRight(),
                        imageView.getPaddingBottom());
            }

            imageView.setImageBitmap(rowData.bImage);

            // Release the bitmap of the row that was shown here before the last reload
            final CTR_EV03.RowData recycledRowData = mRecycleDataSource.get(position);
            // The new bitmap is set on the view before the old row's bitmap is recycled, so the
            // view has already moved off the old one.
            if (recycledRowData != null && recycledRowData.bImage != null) {
                recycledRowData.bImage.recycle();
            }

            view.setTag(rowData);
        } else if (viewType == TYPE_LIST) {
            if (view == null) {
                view = mInflater.inflate(R.layout.ui_event_main_list_item,
                        parent, false);
            }

            CTR_EV04.RowData rowData = (CTR_EV04.RowData) getItem(position);

            TextView dateTextView = (TextView) view
                    .findViewById(R.id.ui_event_item_date);

            TextView titleTextView = (TextView) view
                    .findViewById(R.id.ui_event_item_title);

            String date = rowData.subTxt;
            // Only an 8-character subTxt is reformatted, taking characters 3 to 8 in pairs:
            // "ABCDEFGH" becomes "CD/EF/GH". Any other length is shown as it is.
            if (date.length() == 8) {
                date = date.substring(2, 4) + "/" + date.substring(4, 6) + "/"
                        + date.substring(6, 8);
            }

            dateTextView.setText(date);
            titleTextView.setText(rowData.title);

            view.setTag(rowData);
        } else {
            return null;
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Snapshots the current banner rows by position before clearing, so their bitmaps stay alive
     * until getView binds a new banner there. Banners whose bImage is null, for example those
     * whose bytes were empty so decodeByteArray returned null, are logged and left out. Text rows
     * are appended after all banners.
     */
    public synchronized void setTrData(CTR_EV03 ev03TrData, CTR_EV04 ev04TrData) {
        int size = mDataSource.size();
        for (int i = 0; i < size; i++) {
            BaseInfo baseInfo = mDataSource.get(i);
            if (baseInfo instanceof CTR_EV03.RowData) {
                CTR_EV03.RowData rowData = (CTR_EV03.RowData) baseInfo;
                mRecycleDataSource.put(i, rowData);
            }
        }
        mDataSource.clear();

        ArrayList<CTR_EV03.RowData> arrUrl = new ArrayList<CTR_EV03.RowData>();
        if (ev03TrData.rowList != null) {
            for (CTR_EV03.RowData rowData : ev03TrData.rowList) {
                if (rowData.bImage == null) {
                    Logger.error(TAG, "getInitData - ev03 : " + rowData.txt
                            + "'s Image is null");
                } else {
                    arrUrl.add(rowData);
                }
            }
        }

        if (ev03TrData.rowList != null) {
            mDataSource.addAll(arrUrl);
        }

        if (ev04TrData.rowList != null) {
            mDataSource.addAll(ev04TrData.rowList);
        }

        notifyDataSetChanged();
    }

}
