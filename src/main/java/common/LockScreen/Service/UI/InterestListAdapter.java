/*
 * Shows the lock-screen interest list from a CTR_LS02 body and applies pushed price packets to it.
 * updatePrice copies pushed values into each stored row with the matching code and rebinds the
 * list only when the price moved. getRowView then draws the name in the neutral color, and the
 * price and change in the color of the row's change type.
 */
package common.LockScreen.Service.UI;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import common.Data.Network.CPacketBody;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4096;
import common.Data.Network.Res.CTR_LS02;
import common.UI.R;
import common.util.ViewUtil;

public class InterestListAdapter extends PacketRowAdapter {

    private boolean whiteBg;

    private CTR_LS02 data;

    public InterestListAdapter(Context context, CPacketBody data, boolean whiteBg) {
        super(context, data);

        // The body passed in must be a CTR_LS02, or this cast throws ClassCastException.
        this.data = (CTR_LS02)data;

        this.whiteBg = whiteBg;
    }

    public void updatePrice(CPacketData packetData) {
        if (packetData == null)
            return;

        // Only packets with action id "4096" are handled.
        if ("4096".equals(packetData.getActionID())) {
            CTR_4096 pushData = (CTR_4096)packetData.getPacketBody();

            boolean priceChanged = false;
            CTR_LS02.RowData row = null;
            final int count = data.rowList == null ? 0 : data.rowList.size();

            for (int i = 0; i < count; i++) {
                row = data.rowList.get(i);
                // An empty code on either side ends the whole scan, not just this row, so rows
                // after one with no code are never matched.
                if (pushData.code == null || pushData.code.length() == 0 || row.code == null || row.code.length() == 0) {
                    break;
                }

                // The loop does not stop at a match, so every row with this code gets updated.
                if (row.code.equals(pushData.code)) {
                    // priceChanged is true when the stored and pushed prices are equal, so
                    // notifyDataSetChanged runs only when they differ; stored "1000" and pushed
                    // "1000" update the fields without a rebind.
                    priceChanged = row.currPrice.equals(pushData.currPrice);

                    row.currPrice = pushData.currPrice;
                    row.change = pushData.change;
                    row.changeType = pushData.changeType;
                    row.changeRatio = pushData.changeRatio;

                    if (!priceChanged)
                        notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public View getRowView(int i, View view, Object item) {
        if (view == null) {
            view = inflater.inflate(R.layout.ui_lockscreen_interest_list_row, null, false);
        }

        final CTR_LS02.RowData rowData = (CTR_LS02.RowData)item;

        // Price and change share this change-type color; the name uses type 3, which falls to the
        // neutral color.
        final int txtColor = LockScreenStyle.getTextColor(context, rowData.changeType, whiteBg);

        final TextView name = (TextView)view.findViewById(R.id.interest_name_textview);
        final TextView currprice = (TextView)view.findViewById(R.id.interest_currprice_textview);
        final TextView change = (TextView)view.findViewById(R.id.interest_change_textview);

        final int fixTextColor = LockScreenStyle.getTextColor(context, 3, whiteBg);

        name.setText(rowData.name);
        name.setTextColor(fixTextColor);

        final String changeRatio = ViewUtil.formatPercent(rowData.changeRatio);
        final String currPrice = ViewUtil.formatWholeNumber(rowData.currPrice);
        final String changeValue = ViewUtil.formatWholeNumber(rowData.change);

        currprice.setText(currPrice);
        currprice.setTextColor(txtColor);
        change.setText(changeValue + " (" + changeRatio + ")");
        change.setTextColor(txtColor);
        LockScreenStyle.setChangeDrawable(context, change, rowData.changeType, whiteBg);

        return view;
    }

    @Override
    public int getCount() {
        if (data == null)
            return 0;

        // The count comes from listCnt rather than rowList's size, so getItem relies on rowList
        // holding at least listCnt rows.
        return data.listCnt;
    }

    @Override
    public Object getItem(int position) {
        if (data == null)
            return null;

        return data.rowList.get(position);
    }

}
