/*
 * Binds each row of an E3710 response to a list row showing item name, credit type, amounts, rate
 * of return and profit. The count and items come from mTrData.rows, treated as empty when the
 * response or its rows are null, and updatePacketData swaps in a new response and refreshes the
 * list. Signed rate and profit strings have their sign stripped before formatting and re-added
 * afterwards. Both text views are coloured by a code chosen from the rate's sign.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE3710;
import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.util.NumericText;
import com.WelriDex.WRTStock.util.PacketUtil;

import common.util.ViewUtil;

/**
 * 잔고내역 목록 화면 
 */
public class CAccountHoldingListAdapter extends COrderBaseTRAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = "CAccountHoldingListAdapter";
    
    private CResWRTrE3710 mTrData;
    
    public CAccountHoldingListAdapter(
            Context context, CResWRTrE3710 responseData) {
        super(context, responseData);
        // Kept in its own field so updatePacketData can replace it and getCount/getItem read the
        // new rows.
        mTrData = responseData;
    }
    
    @Override
    public int getCount() {
        // A null response or null rows gives zero rows, so getView is never asked for a position
        // then.
        return (mTrData == null || mTrData.rows == null ? 0 : mTrData.rows.size());
    }

    @Override
    public CResWRTrE3710.RowData getItem(int position) {
        return (mTrData == null || mTrData.rows == null ? null : mTrData.rows.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        // Recycled row views are reused as they are; every text view is overwritten below, so no
        // stale text remains.
        if (convertView == null)
            view = mInflater.inflate(R.layout.ui_account_holding_list_row, null, false);
        else 
            view = convertView;

        CResWRTrE3710.RowData data = getItem(position);

        TextView txtItemName        = (TextView) view.findViewById(R.id.row_txt1);   // 종목명 캡션 영역
        TextView txtOrderPrice      = (TextView) view.findViewById(R.id.row_txt2);   // 매수단가 캡션 영역 
        TextView txtAssetAmount     = (TextView) view.findViewById(R.id.row_txt3);   // 보유비중 캡션 영역
        TextView txtAssetQuantity   = (TextView) view.findViewById(R.id.row_txt4);   // 보유수량 캡션 영역 
        TextView txtCurrentPrice    = (TextView) view.findViewById(R.id.row_txt5);   // 매도단가 캡션 영역
        TextView txtLimitPerp       = (TextView) view.findViewById(R.id.row_txt6);   // 거래단위 캡션 영역 
        TextView txtRateOfReturn    = (TextView) view.findViewById(R.id.row_txt7);   // 수익률 캡션 영역 
        TextView txtRateOfReturnAmt = (TextView) view.findViewById(R.id.row_txt8);   // 평가손익 캡션 영역 

        String profitText = null;
        String profitAmt = null;
        String rateText = null;
        
        // 평가 손익 항목 처리 과정 
        profitText = data.profit;
        // A leading "+" is dropped; for "-" the digits are formatted without the sign and "-" is
        // prefixed afterwards, e.g. "-1500" formats "1500" and becomes "-" plus that result.
        if (profitText.startsWith("+")) {
            profitText = profitText.substring(1);
            profitAmt = ViewUtil.formatWholeNumber(profitText);
        }
        else if (profitText.startsWith("-")) {
            profitAmt = "-" + ViewUtil.formatWholeNumber(profitText.substring(1));
        }
        else {
            profitAmt = ViewUtil.formatWholeNumber(profitText);
        }
        
        // 수익률 항목 처리 과정
        int dColor = 2;
        String profitStr = data.profitRate;
        if(profitStr.startsWith("+")) {
            profitStr = profitStr.substring(1);
            // Every branch passes 2 to insertDecimal, so signed and unsigned rates are formatted
            // the same way apart from the sign.
            rateText = ViewUtil.formatPercent(NumericText.insertDecimal(profitStr, 2));        
        } else if(profitStr.startsWith("-")){
            rateText = "-" + ViewUtil.formatPercent(NumericText.insertDecimal(profitStr.substring(1), 2));
            dColor = 5;
        } else {
            // 수익률이 0인 경우 별도 색상 적용
            if(PacketUtil.parseDoubleSafe(profitStr) == 0){
                rateText = ViewUtil.formatPercent(NumericText.insertDecimal(profitStr, 2));
                dColor = 3; 
            }else{
                rateText = ViewUtil.formatPercent(NumericText.insertDecimal(profitStr, 2));
            }
        }
        
        txtItemName.setText(data.itemName); 
        txtOrderPrice.setText(data.creditType);  
        txtAssetAmount.setText(ViewUtil.formatWholeNumber(data.evaluationAmount));
        txtAssetQuantity.setText(ViewUtil.formatWholeNumber(data.quantity) + "주");
        txtCurrentPrice.setText(ViewUtil.formatWholeNumber(data.currentPrice));
        txtLimitPerp.setText(ViewUtil.formatWholeNumber(data.buyPrice));
        txtRateOfReturn.setText(rateText);
        txtRateOfReturnAmt.setText(profitAmt);
        
        // Both views take the rate's colour code, so the profit amount is coloured by the rate's
        // sign, not its own.
        ViewUtil.setFontColor(
                mContext, txtRateOfReturn, dColor);
        ViewUtil.setFontColor(
                mContext, txtRateOfReturnAmt, dColor);

        return view;
    }
    
    /**
     * Replacing the response and notifying makes the list call getCount and getView again against
     * the new rows.
     */
    public void updatePacketData(CResWRTrE3710 data) {
        this.mTrData = data;
        this.notifyDataSetChanged();
    }
}
