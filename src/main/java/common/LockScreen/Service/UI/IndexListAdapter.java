/*
 * Binds lock-screen index rows and records, per index code, the row views now showing that index
 * in a map the caller shares, so pushed quotes can later be written straight into the visible row.
 * getRowView inflates a row only when no recycled view is given, and saves that row's price and
 * change layout defaults once. Each bind then drops the stale map entry for the code the recycled
 * row last showed, fills the row, and registers a new holder under the new code. Rows whose
 * currIndex holds the marker string get a centered, neutral layout; other rows restore the saved
 * defaults before showing formatted values.
 */
package common.LockScreen.Service.UI;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.Data.Network.Res.CTR_LS03;
import common.UI.R;
import common.util.Logger;
import common.util.ViewUtil;

import java.util.HashMap;
import java.util.List;

public class IndexListAdapter extends ListRowAdapter {

    /**
     * Maps an index code to the views that last displayed it; entries are added on bind and
     * removed when a recycled row moves to another code.
     */
    private HashMap<String, IndexViewHolder> holderMap;
    public boolean whiteBg;

    public IndexListAdapter(Context context, List<CTR_LS03.SubRowData> items, boolean whiteBg, HashMap<String, IndexViewHolder> holderMap) {
        super(context, items);
        this.holderMap = holderMap;
        this.whiteBg = whiteBg;
    }

    /**
     * Holds only references to a row's three text views; a new one is built on every bind rather
     * than cached on the view.
     */
    class IndexViewHolder {
        public TextView nameView;
        public TextView priceView;
        public TextView changeView;
    }

    @Override
    public View getRowView(int position, View convert, Object item) {
        if (convert == null) {
            convert = inflater.inflate(R.layout.ui_lockscreen_index_list_row, null, false);
            // Runs only on first inflation, so the defaults captured are the layout's own, before
            // any marker bind changes gravity or layout params.
            saveLayoutDefaults((TextView)convert.findViewById(R.id.index_currprice_textview));
            saveLayoutDefaults((TextView)convert.findViewById(R.id.index_change_textview));
        }

        final IndexViewHolder holder = new IndexViewHolder();

        final CTR_LS03.SubRowData data = (CTR_LS03.SubRowData)item;

        holder.nameView = (TextView)convert.findViewById(R.id.index_name_textview);
        // The name view's plain tag holds the code this row showed before it was recycled.
        final Object oldCode = holder.nameView.getTag();
        if (oldCode != null) {
            final IndexViewHolder oldHolder = holderMap.get(oldCode);
            // The old entry is dropped only if it still points at this same view, so another row
            // that has since taken that code keeps its entry; otherwise a push for the old code
            // would overwrite a row that now shows a different index.
            if (oldHolder != null && oldHolder.nameView == holder.nameView) {
                holderMap.remove(oldCode);
            }
        }
        holder.nameView.setText(data.name);
        holder.nameView.setTag(data.code);

        // Type 3 matches none of LockScreenStyle's rise or drop constants, so this is always the
        // neutral stay color for the current background.
        final int txtColor = LockScreenStyle.getTextColor(context, 3, whiteBg);

        // Market state icon next to the index name
        final int resId = ("".equals(data.jangId) && data.siseTime.contains("UPDATE")) || "2".equals(data.jangId) ? R.drawable.lock_market_pos : R.drawable.lock_market_impos;
        // The icon is lock_market_pos when jangId is "2", or when jangId is empty and siseTime
        // contains "UPDATE"; any other combination gets lock_market_impos.
        final Drawable icon = context.getResources().getDrawable(resId);
        // Bounds are needed because setCompoundDrawables draws a drawable only within the bounds
        // it already has.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

        holder.nameView.setCompoundDrawables(icon, null, null, null);
        holder.nameView.setTextColor(txtColor);

        final int changeFontColor = LockScreenStyle.getTextColor(context, data.changeType, whiteBg);

        holder.priceView = (TextView)convert.findViewById(R.id.index_currprice_textview);
        holder.changeView = (TextView)convert.findViewById(R.id.index_change_textview);

        // For the marker row the price shows the marker itself and the change shows a dash, both
        // centered in the neutral color, with the change view stretched to fill its parent.
        if ("조회중".equals(data.currIndex)) {
            holder.priceView.setText("조회중");
            holder.priceView.setGravity(Gravity.CENTER);
            holder.priceView.setTextColor(txtColor);

            holder.changeView.setText("-");
            holder.changeView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder.changeView.setGravity(Gravity.CENTER);
            holder.changeView.setTextColor(txtColor);
        } else {
            // Restores the gravity and layout params saved at inflation, since a recycled row may
            // still carry the centered marker layout.
            restoreLayoutDefaults(holder.priceView);
            restoreLayoutDefaults(holder.changeView);
            holder.priceView.setText(ViewUtil.formatPrice(data.currIndex));
            holder.priceView.setTextColor(changeFontColor);

            // For example, change -3.2 and changeRatio -0.15 display as "-3.2 (-0.15%)".
            holder.changeView.setText(data.change + " (" + data.changeRatio + "%)");
            holder.changeView.setTextColor(changeFontColor);
            LockScreenStyle.setChangeDrawable(context, holder.changeView, data.changeType, whiteBg);
        }

        final String indexCode = data.code;

        // Rows without a code are shown but never registered, so no push can reach them.
        if (indexCode != null) {
            holderMap.put(indexCode, holder);
            Logger.debug(TAG, "indexLockScreen.getView[" + position + "]=" + data.currIndex + ", indexCode=[" + data.code + "] size=" + holderMap.size());
        }

        return convert;
    }

    /**
     * Stores gravity and layout params as keyed tags on the view itself, reusing the two view ids
     * as tag keys; restoreLayoutDefaults reads them back with the same keys.
     */
    private static void saveLayoutDefaults(TextView view) {
        view.setTag(R.id.index_currprice_textview, view.getGravity());
        view.setTag(R.id.index_change_textview, view.getLayoutParams());
    }

    private static void restoreLayoutDefaults(TextView view) {
        final Object gravity = view.getTag(R.id.index_currprice_textview);
        // The null checks cover a view whose defaults were never saved.
        if (gravity != null) {
            view.setGravity((Integer)gravity);
        }
        final Object params = view.getTag(R.id.index_change_textview);
        if (params != null) {
            view.setLayoutParams((ViewGroup.LayoutParams)params);
        }
    }

    @Override
    public int getCount() {
        // Unlike the base getItem, these overrides tolerate a null list, giving zero rows and a
        // null item.
        if (items == null)
            return 0;

        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null)
            return null;

        return items.get(position);
    }

}
