/*
 * Renders rows of an E2739 response into the eight columns of the rejected-order row layout, using
 * the same count, item and refresh handling as the list adapter above. The owning view passes its
 * response, or null to clear it, through updatePacketData.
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

public class CAccountRejectListAdapter extends COrderBaseTRAdapter {
	@SuppressWarnings("unused")
	private static final String TAG  = "CAccountRejectListAdapter";
	/**
	 * Null data, or null rows, gives an empty list.
	 */
	private CResWRTrE2739 mTrData;
	
	public CAccountRejectListAdapter(Context context, CResWRTrE2739 data) {
		super(context, data);
		mTrData = data;
	}

	@Override
	public int getCount() {
		if(mTrData == null || mTrData.rows==null)
			return 0;
		return mTrData.rows.size();
	}

	@Override
	public CResWRTrE2739.RowData getItem(int position) {
		if(mTrData == null || mTrData.rows==null)
			return null;
		return mTrData.rows.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and all eight columns are rewritten below.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.ui_account_reject_list_row, null, false);
		}
		
		CResWRTrE2739.RowData rowData = getItem(position);
		TextView txt1 = (TextView)convertView.findViewById(R.id.row_txt1);
		TextView txt2 = (TextView)convertView.findViewById(R.id.row_txt2);
		TextView txt3 = (TextView)convertView.findViewById(R.id.row_txt3);
		TextView txt4 = (TextView)convertView.findViewById(R.id.row_txt4);		
		TextView txt5 = (TextView)convertView.findViewById(R.id.row_txt5);
		TextView txt6 = (TextView)convertView.findViewById(R.id.row_txt6);
		TextView txt7 = (TextView)convertView.findViewById(R.id.row_txt7);
		TextView txt8 = (TextView)convertView.findViewById(R.id.row_txt8);
		// The order number is shown as a number, so leading zeros are dropped, e.g. "000123" shows as
		// "123".
		txt1.setText(""+PacketUtil.parseLongSafe(rowData.orderNo));
		txt2.setText(rowData.stockName);
		txt3.setText(rowData.side);
		txt4.setText(rowData.orderType);
		txt5.setText(ViewUtil.formatWholeNumber(rowData.orderQuantity) + "주");
		txt6.setText(ViewUtil.formatWholeNumber(rowData.orderPrice));
		// Unlike the pending-order list, column 7 shows the filled quantity, and column 8 shows the
		// state text without formatting.
		txt7.setText(ViewUtil.formatWholeNumber(rowData.filledQuantity) + "주");
		txt8.setText(rowData.state);
	
		return convertView;
	}

	/**
	 * Swaps in the new response and redraws, including when the same object comes back with more
	 * rows.
	 */
	public void updatePacketData(CResWRTrE2739 data) {
		mTrData = data;
		notifyDataSetChanged();
	}		
}
