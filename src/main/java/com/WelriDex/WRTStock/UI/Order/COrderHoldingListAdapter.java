/*
 * Renders each row of an E3711 holdings response as eight text fields: name, credit type, buy
 * price, quantity, current price, evaluation amount, profit rate and profit/loss. The activity
 * owns the response, and updatePacketData swaps the reference and redraws. A null response or null
 * row list shows as an empty list.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE3711;
import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.util.NumericText;
import com.WelriDex.WRTStock.util.PacketUtil;

import common.util.ViewUtil;

public class COrderHoldingListAdapter extends COrderBaseTRAdapter {
    private static final String TAG = "COrderHoldingListAdapter";

    /**
     * This is the response object the activity passes in. In append mode the activity adds rows to
     * that same object and then calls updatePacketData to redraw.
     */
    private CResWRTrE3711 mTrData;


    public COrderHoldingListAdapter(Context context, CResWRTrE3711 data) {
        super(context, data);
        this.mTrData = data;
    }

    @Override
    public int getCount() {

        if(mTrData != null && mTrData.rows != null)
            return mTrData.rows.size();
        else
            return 0;
    }

    @Override
    public CResWRTrE3711.RowData getItem(int position) {
        if(mTrData != null && mTrData.rows != null)
            return mTrData.rows.get(position);
        else
            return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            // A row layout is inflated only when no recycled view is given. The eight text views
            // are looked up again on every call.
            convertView = mInflater.inflate(R.layout.ui_order_holding_list_row, null, false);
        }
        CResWRTrE3711.RowData rowData = getItem(position);


        TextView t1 = (TextView)convertView.findViewById(R.id.row_txt1);
        TextView t2 = (TextView)convertView.findViewById(R.id.row_txt2);
        TextView t3 = (TextView)convertView.findViewById(R.id.row_txt3);
        TextView t4 = (TextView)convertView.findViewById(R.id.row_txt4);
        TextView t5 = (TextView)convertView.findViewById(R.id.row_txt5);
        TextView t6 = (TextView)convertView.findViewById(R.id.row_txt6);
        TextView t7 = (TextView)convertView.findViewById(R.id.row_txt7);
        TextView t8 = (TextView)convertView.findViewById(R.id.row_txt8);

        // A leading sign is stripped before whole-number formatting, and "-" is put back
        // afterwards. For example, "-12000" becomes "-" plus the formatted "12000", while "+500"
        // loses its "+".
        String profitLoss = rowData.profitLoss;
        String change = null;

        if(profitLoss.startsWith("+"))
        {
            profitLoss = profitLoss.substring(1);
            change = ViewUtil.formatWholeNumber(profitLoss);
        }
        else if(profitLoss.startsWith("-"))
        {
            change = ViewUtil.formatWholeNumber(profitLoss.substring(1));
            change = "-" + change;
        }
        else
        {
            change = ViewUtil.formatWholeNumber(profitLoss);
        }

        // The rate has two implied decimals, so insertDecimal(...,2) places the point before
        // formatPercent. The sign is handled the same way as for profit/loss.
        String profitRate = rowData.profitRate;
        String rate = null;
        // 부호에 따른 글자색 스타일
        int fontColorStyle = 2;

        if(profitRate.startsWith("+"))
        {
            profitRate = profitRate.substring(1);
            rate = NumericText.insertDecimal(profitRate,2);
            rate = ViewUtil.formatPercent(rate);
        }
        else if(profitRate.startsWith("-"))
        {
            rate = NumericText.insertDecimal(profitRate.substring(1),2);
            rate = ViewUtil.formatPercent(rate);
            rate = "-" + rate;
            fontColorStyle = 5;
        }
        else if(PacketUtil.parseDoubleSafe(profitRate) == 0)
        {
            rate = NumericText.insertDecimal(profitRate,2);
            rate = ViewUtil.formatPercent(rate);
            fontColorStyle = 3;
        }
        else
        {
            rate = ViewUtil.formatPercent(NumericText.insertDecimal(profitRate,2));
        }

        t1.setText(rowData.eventName);
        t2.setText(rowData.creditTypeCode);

        t3.setText(ViewUtil.formatWholeNumber(rowData.buyPrice));
        t4.setText(ViewUtil.formatWholeNumber(rowData.amount) + "주");
        t5.setText(ViewUtil.formatWholeNumber(rowData.currentPrice));
        t6.setText(ViewUtil.formatWholeNumber(rowData.evalAmount));

        t7.setText(rate);
        t8.setText(change);

        // The rate's sign colour is applied to both the rate and the profit/loss text.
        ViewUtil.setFontColor(mContext,t7,fontColorStyle);
        ViewUtil.setFontColor(mContext,t8,fontColorStyle);


        return convertView;
    }

    public void updatePacketData(CResWRTrE3711 data)
    {

        this.mTrData = data;
        // After the reference is replaced, the notify call makes getCount and getView read the new
        // row list.
        notifyDataSetChanged();
    }
}
