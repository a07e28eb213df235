/*
 * Binds each CMyPortfolioHoldingInfo in a caller-supplied list to a ui_my_portfolio_list_row row
 * for a ListView. It formats current price, average bid price and volume, and profit-loss with
 * percent through ViewUtil, and colours text via ViewUtil.setFontColor. The list is kept by
 * reference, not copied. A row's isChanged flag triggers a one-time highlight on its current-price
 * view.
 */
package common.UI.My.Portfolio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import common.UI.Component.CHighlightTextView;
import common.UI.R;
import common.util.ViewUtil;

import java.util.List;

public class CMyPortfolioHoldingAdapter extends BaseAdapter {

	private List<CMyPortfolioHoldingInfo> mList;
	private LayoutInflater mInflater;
	private Context mContext = null;

	public CMyPortfolioHoldingAdapter(Context ctx, List<CMyPortfolioHoldingInfo> list) {
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		if (mList == null) {
			return 0;
		}
		return mList.size();
	}

	@Override
	public CMyPortfolioHoldingInfo getItem(int position) {
		if (mList == null)
			return null;

		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the same id 0, so rows can't be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused when the ListView offers one, so every field below must be set
		// each time to overwrite the previous item's values.
		if (view == null) {
			view = mInflater.inflate(R.layout.ui_my_portfolio_list_row, null, false);
		}

		CMyPortfolioHoldingInfo info = getItem(position);

		TextView name = (TextView) view.findViewById(R.id.name_text);
		CHighlightTextView curr_info = (CHighlightTextView) view.findViewById(R.id.curr_info_text);
		TextView bid_price = (TextView) view.findViewById(R.id.bid_price_text);
		TextView bid_volume = (TextView) view.findViewById(R.id.bid_volume_text);
		TextView evaluate_gl = (TextView) view.findViewById(R.id.estimate_profit_loss_text);
		TextView earn_rate = (TextView) view.findViewById(R.id.profit_ratio_text);
		// The colour code follows the sign of estimateProfitLoss: 3 for zero, 2 for positive, 5
		// for negative. For example, -1200 fails the first test and takes 5. The same code colours
		// both profit-loss views below.
		int color = 3;
		if(info.estimateProfitLoss > 0)
			color = 2;

		if(info.estimateProfitLoss < 0)
			color = 5;

		String stBidPrice = ViewUtil.formatWholeNumber(""+info.bidTotalPrice);
		// Average bid price and quantity share one view: bidPrice 15000 and bidVolume 20 become
		// formatWholeNumber("15000") + "/" + formatWholeNumber("20") + "주".
		String stBidVolume = ViewUtil.formatWholeNumber(""+info.bidPrice)+ "/" + ViewUtil.formatWholeNumber(""+info.bidVolume) + "주";
		String stEvaPrice = ViewUtil.formatWholeNumber(""+info.estimatePrice);
		String stRealGP = ViewUtil.formatWholeNumber(""+info.estimateProfitLoss) +"(" +ViewUtil.formatPercent(""+info.profitRadio)+ ")";

		name.setText(info.name);
		curr_info.setText(ViewUtil.formatWholeNumber("" + info.currPrice) + " (" + ViewUtil.formatPercent("" + info.currChangeRatio) + ")");
		ViewUtil.setFontColor(mContext, curr_info, info.currChangeType);
		bid_price.setText(stBidPrice);
		bid_volume.setText(stBidVolume);
		evaluate_gl.setText(stEvaPrice);
		earn_rate.setText(stRealGP);
		ViewUtil.setFontColor(mContext, evaluate_gl, color);
		ViewUtil.setFontColor(mContext, earn_rate, color);

		// isChanged is cleared before starting the effect so the highlight plays once per change;
		// otherwise every rebind of this row, such as on scrolling, would flash it again.
		if(info.isChanged) {
			info.isChanged = false;
			curr_info.startEffect(true);
		}
		return view;
	}
}
