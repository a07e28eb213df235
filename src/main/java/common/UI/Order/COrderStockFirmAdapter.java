/*
 * Supplies one list row per entry in a CTR_OR01 response's rowList. Each row gets a logo chosen by
 * its text0 code, and is hidden if the code has no logo. The row switches between two layouts on
 * its text2 flag and checks its box when text0 equals the selected firm code. Rows play order_anim
 * as they are shown until refreshView is first called. refreshView sets a new selected code, stops
 * all further animation and redraws the list.
 */
package common.UI.Order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import common.Data.Network.Res.CTR_OR01;
import common.UI.R;

public class COrderStockFirmAdapter extends BaseAdapter {

    private int mLayoutResId = -1;
    private Context mContext = null;
    /**
     * A null response, or one whose rowList is null, gives an empty list.
     */
    private CTR_OR01 mRecvTr = null;
    private String mMainStockFirm = null;
    /**
     * Set only by refreshView and never cleared, so rows animate only until the first refresh.
     */
    private boolean mIsRefreshed = false;

    public COrderStockFirmAdapter(Context context, int resId, CTR_OR01 recvTr, String mainStockFirm) {
        this.mContext = context;
        this.mLayoutResId = resId;
        this.mRecvTr = recvTr;
        this.mMainStockFirm = mainStockFirm;
    }

    /**
     * Maps a one-character code to its logo drawable. Any code not listed returns -1, which
     * getView uses to hide the row.
     */
    private int getStockLogo(String logoCode) {
        if (logoCode.equals("2")) {
            return R.drawable.market_card_hana;
        } else if (logoCode.equals("3")) {
            return R.drawable.market_card_sk;
        } else if (logoCode.equals("4")) {
            return R.drawable.market_card_dy;
        } else if (logoCode.equals("5")) {
            return R.drawable.market_card_hd;
        } else if (logoCode.equals("6")) {
            return R.drawable.market_card_yj;
        } else if (logoCode.equals("8")) {
            return R.drawable.market_card_sy;
        } else if (logoCode.equals("A")) {
            return R.drawable.market_card_ku;
        } else if (logoCode.equals("B")) {
            return R.drawable.market_card_nh;
        } else if (logoCode.equals("C")) {
            return R.drawable.market_card_kb;
        } else if (logoCode.equals("D")) {
            return R.drawable.market_card_mirae;
        } else if (logoCode.equals("E")) {
            return R.drawable.market_card_true;
        } else if (logoCode.equals("F")) {
            return R.drawable.market_card_wr;
        } else if (logoCode.equals("G")) {
            return R.drawable.market_card_tmx;
        } else if (logoCode.equals("H")) {
            return R.drawable.market_card_sh;
        } else if (logoCode.equals("I")) {
            return R.drawable.market_card_ds;
        } else if (logoCode.equals("J")) {
            return R.drawable.market_card_et;
        }

        return -1;
    }

    @Override
    public int getCount() {

        return mRecvTr != null ? mRecvTr.rowList != null ? mRecvTr.rowList.size() : 0 : 0;
    }

    @Override
    public CTR_OR01.RowData getItem(int position) {

        return getCount() == 0 ? null : mRecvTr.rowList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Scans rows in order and returns the first one whose text0 equals the selected code. It
     * returns null when no code is set or no row matches.
     */
    public CTR_OR01.RowData getSelectedRow() {
        if (mMainStockFirm == null)
            return null;

        int count = getCount();
        CTR_OR01.RowData row = null;
        for (int i = 0; i < count; ++i) {
            row = getItem(i);
            if (row.text0.equals(this.mMainStockFirm))
                return row;
        }

        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Views are recycled, so every visibility and check state below is set in both branches to
        // clear values left over from a previous row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        }
        CTR_OR01.RowData row = getItem(position);

        LinearLayout okLayout = (LinearLayout) convertView.findViewById(R.id.order_stock);
        LinearLayout readyLayout = (LinearLayout) convertView.findViewById(R.id.order_ready_stock);

        CheckBox chk = (CheckBox) convertView.findViewById(R.id.order_stock_check);
        ImageView logo = (ImageView) convertView.findViewById(R.id.order_stock_img);
        int logoId = getStockLogo(row.text0);
        // An unknown code hides the row view, but the entry still counts in getCount, so it keeps
        // a position that shows nothing.
        if (logoId == -1) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            logo.setBackgroundResource(logoId);
        }

        // A text2 value of "Y" shows the order_ready_stock layout; any other value, including
        // empty, shows order_stock.
        if (row.text2.equals("Y")) {

            okLayout.setVisibility(View.GONE);
            readyLayout.setVisibility(View.VISIBLE);
        } else {

            okLayout.setVisibility(View.VISIBLE);
            readyLayout.setVisibility(View.GONE);
        }

        // 선택증권사
        if (this.mMainStockFirm != null && this.mMainStockFirm.equals(row.text0)) {
            chk.setChecked(true);
        } else {
            // Cleared explicitly because a recycled view may still be checked from the row it
            // showed before.
            chk.setChecked(false);
        }

        // Animates only before the first refresh, and only when no animation is attached, so a
        // recycled view that is still animating is not restarted.
        if (!mIsRefreshed && convertView.getAnimation() == null) {
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.order_anim);
            final View animView = convertView;
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Detaching the finished animation makes getAnimation return null again, so
                    // this view animates anew if it is reused before refreshView is called.
                    animView.clearAnimation();
                }
            });
            convertView.setAnimation(anim);
            convertView.startAnimation(anim);
        }

        return convertView;
    }

    public void refreshView(String stockFirm) {
        // From here on no row animates for the life of this adapter; only the selection check
        // changes on redraw.
        this.mIsRefreshed = true;
        mMainStockFirm = stockFirm;
        notifyDataSetChanged();
    }

}
