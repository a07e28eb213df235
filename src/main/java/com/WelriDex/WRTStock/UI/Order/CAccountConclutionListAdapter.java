/*
 * Adapter that feeds the rows of an E2739 response to a ListView. getCount and getItem read the
 * packet's row list. getView reuses or inflates a row layout and fills its eight text fields.
 * updatePacketData swaps in a new packet and refreshes the list.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE2739;
import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.util.PacketUtil;

import common.util.ViewUtil;

public class CAccountConclutionListAdapter extends COrderBaseTRAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = CAccountConclutionListAdapter.class.getSimpleName();

	private CResWRTrE2739 mTrData;

	public CAccountConclutionListAdapter(Context context, CResWRTrE2739 trData) {
		super(context, trData);
		mTrData = trData;
	}

	@Override
	public int getCount() {
		// A null packet or a null row list gives 0, so the list shows as empty.
		if (mTrData == null || mTrData.rows == null) {
			return 0;
		}
		return mTrData.rows.size();
	}

	@Override
	public CResWRTrE2739.RowData getItem(int position) {
		// ListView asks only for positions below getCount, so get(position) stays in range.
		if (mTrData == null || mTrData.rows == null) {
			return null;
		}
		return mTrData.rows.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent. A recycled convertView already has this layout and is
			// filled again below.
			convertView = mInflater.inflate(R.layout.ui_account_conclution_list_row, null, false);
		}
		CResWRTrE2739.RowData data = getItem(position);

		// The child views are looked up again on every call, including for recycled rows.
		TextView txt1 = (TextView) convertView.findViewById(R.id.row_txt1);
		TextView txt2 = (TextView) convertView.findViewById(R.id.row_txt2);
		TextView txt3 = (TextView) convertView.findViewById(R.id.row_txt3);
		TextView txt4 = (TextView) convertView.findViewById(R.id.row_txt4);
		TextView txt5 = (TextView) convertView.findViewById(R.id.row_txt5);
		TextView txt6 = (TextView) convertView.findViewById(R.id.row_txt6);
		TextView txt7 = (TextView) convertView.findViewById(R.id.row_txt7);
		TextView txt8 = (TextView) convertView.findViewById(R.id.row_txt8);

		// The order number is shown as the number returned by parseLongSafe, not as the raw field.
		txt1.setText(PacketUtil.parseLongSafe(data.orderNo)+"");
		txt2.setText(data.stockName);
		txt3.setText(data.side);
		txt4.setText(data.orderType);
		// The order and filled quantities carry a unit suffix; the other number fields do not.
		txt5.setText(ViewUtil.formatWholeNumber(data.orderQuantity)+"주");
		// The order price and fill price use the same whole-number formatting as the quantities,
		// with no unit suffix.
		txt6.setText(ViewUtil.formatWholeNumber(data.orderPrice));
		txt7.setText(ViewUtil.formatWholeNumber(data.filledQuantity)+"주");
		txt8.setText(ViewUtil.formatWholeNumber(data.fillPrice));

		return convertView;
	}

	public void updatePacketData(CResWRTrE2739 trData) {
		// Passing null clears the list, because getCount then returns 0.
		mTrData = trData;
		notifyDataSetChanged();
	}
}
