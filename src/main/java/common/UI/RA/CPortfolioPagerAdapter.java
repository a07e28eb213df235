/*
 * Supplies one page per portfolio item to a ViewPager, inflating a banner at display time that
 * shows a type label, the portfolio and period names, and the accumulated earning rate colored by
 * its sign. The list from the constructor is held as given, and getCount reads its size on every
 * call.
 */
package common.UI.RA;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import common.RA.Data.PortfolioListResponse;
import common.UI.R;
import common.util.ViewUtil;

import java.util.ArrayList;

public class CPortfolioPagerAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<PortfolioListResponse.PortfolioItem> mItem;
    private View.OnClickListener mOnClickListener;

    public CPortfolioPagerAdapter(Context context, ArrayList<PortfolioListResponse.PortfolioItem> item) {
        this.mContext = context;
        this.mItem = item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return this.mItem.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent and added to the container below. The item at position must
        // exist in the list, or get throws.
        View v = LayoutInflater.from(this.mContext).inflate(R.layout.ui_ra_top_banner_layout, null);
        TextView investType = (TextView) v.findViewById(R.id.invest_type);
        TextView name = (TextView) v.findViewById(R.id.name);
        TextView earningRate = (TextView) v.findViewById(R.id.acc_earning_rate);
        PortfolioListResponse.PortfolioItem item = this.mItem.get(position);
        // Only the exact value "M" selects the first label and background. Any other value, null
        // included, gets the second.
        if ("M".equals(item.invstTp)) {
            investType.setText("월간");
            investType.setBackgroundResource(R.drawable.month_tv_bg);
        } else {
            investType.setText("주간");
            investType.setBackgroundResource(R.drawable.week_tv_bg);
        }
        name.setText(item.portfolioName + item.periodName);
        // The rate stays text for display and is parsed only to pick a sign and color. A
        // non-numeric or null string makes parseDouble throw. For example, "3.5" becomes "+3.5%"
        // and "0" becomes "0%".
        double rate = Double.parseDouble(item.accEarningRate);
        int color;
        String accEarningRate;
        if (rate > 0.0d) {
            color = ViewUtil.getFontColor(this.mContext, 2);
            accEarningRate = "+" + item.accEarningRate + "%";
        } else if (rate < 0.0d) {
            color = ViewUtil.getFontColor(this.mContext, 5);
            // A negative value already carries its minus sign
            accEarningRate = item.accEarningRate + "%";
        } else {
            color = ViewUtil.getFontColor(this.mContext, 3);
            accEarningRate = item.accEarningRate + "%";
        }
        earningRate.setTextColor(color);
        earningRate.setText(accEarningRate);
        // The listener is read when the page is inflated, so setting a new one later does not
        // reach pages that already exist.
        v.setOnClickListener(this.mOnClickListener);
        container.addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its own view, which is what instantiateItem returns and
        // destroyItem removes.
        return object == view;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
}
