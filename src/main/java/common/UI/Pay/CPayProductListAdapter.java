/*
 * Turns a list of CCommonProductData into list rows, each showing the product name followed by its
 * real price.
 */
package common.UI.Pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import common.UI.Pay.CPayCommonHelper.CCommonProductData;
import common.UI.R;

import java.util.List;

/**
 * The product picker of the payment screen: one row per product, its name and the price to pay.
 */
public class CPayProductListAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<CCommonProductData> mList;

	public CPayProductListAdapter(Context context, List<CCommonProductData> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem is never asked for a position.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public CCommonProductData getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and its text is overwritten below, so no earlier
		// product's text remains.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ui_pay_product_list_row, parent, false);
		// The text is the name, a space, and getRealPrice with the default locale's grouping plus
		// 원; for 12900 under a comma-grouping locale the row reads the name and then 12,900원.
		CCommonProductData item = getItem(position);
		((TextView) convertView.findViewById(R.id.name_text)).setText(item.prdName + " " + String.format("%,d원", item.getRealPrice()));
		return convertView;
	}
}
