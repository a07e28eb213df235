/*
 * Adapter that serves a replaceable list of CAccountDepositInfo to a list view, one row per entry
 * showing its lable and value.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.WelriDex.WRTStock.R;

import java.util.List;

/**
 * Binds the label/value pairs of the deposit screen (CAccountDepositView) to list rows.
 */
public class CAccountDepositListAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	/**
	 * Replaced as a whole by updateDataList. It may be null, which getCount reports as zero rows.
	 */
	private List<CAccountDepositInfo> mDataList;

	public CAccountDepositListAdapter(Context context, List<CAccountDepositInfo> dataList) {
		mInflater = LayoutInflater.from(context);
		mDataList = dataList;
	}

	/**
	 * Swaps in the new list by reference and notifies observers so the list redraws. Passing null
	 * empties it.
	 */
	public void updateDataList(List<CAccountDepositInfo> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public CAccountDepositInfo getItem(int position) {
		// No null check here; the list is non-null whenever getCount has reported rows.
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow row order and not the entries.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is. A new row is inflated without a parent because the list
		// view attaches it itself.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ui_account_deposit_list_row, null, false);
		}
		CAccountDepositInfo info = getItem(position);
		((TextView) convertView.findViewById(R.id.row_txt1)).setText(info.lable);
		((TextView) convertView.findViewById(R.id.row_txt2)).setText(info.value);
		return convertView;
	}
}
