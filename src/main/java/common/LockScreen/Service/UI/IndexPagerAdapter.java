/*
 * Pages lock-screen index lists in a ViewPager, one CIndexListLayout per row of the CTR_LS03 data,
 * and applies pushed index quotes to rows already on screen. All pages share one holders map keyed
 * by index code; updateIndexPush looks up a row there and rewrites its price and change views
 * without rebinding the list. setData swaps the data, and because getItemPosition always answers
 * POSITION_NONE, the pager destroys every page and rebuilds it from the new rows. The background
 * choice is read from preferences once, when the adapter is built.
 */
package common.LockScreen.Service.UI;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import common.Data.PreferenceStore;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4099;
import common.Data.Network.Res.CTR_LS03;
import common.util.Logger;
import common.util.DataUtils;
import common.util.ViewUtil;

import java.util.HashMap;
import java.util.Hashtable;

public class IndexPagerAdapter extends PagerAdapter {
    /**
     * Built in the constructor with one layout per row, keyed by page index.
     */
    private Hashtable<Integer, CIndexListLayout> layouts;

    private Context context;
    private CTR_LS03 data;
    private int pageCount;

    private HashMap<String, IndexListAdapter.IndexViewHolder> holders;

    boolean whiteBg;

    public IndexPagerAdapter(Context context, CTR_LS03 data) {
        this.context = context;
        this.data = data;

        // The page count is set here and reset by setData from each new data's listCnt, so
        // instantiateItem only asks rowList for rows the current data holds.
        this.pageCount = data.listCnt;

        // Passed to every layout this adapter builds, so all pages share the one map that
        // updateIndexPush reads.
        holders = new HashMap<String, IndexListAdapter.IndexViewHolder>();

        layouts = new Hashtable<Integer, CIndexListLayout>(this.data.listCnt);

        // Requires rowList to hold at least listCnt rows, or get throws IndexOutOfBoundsException.
        for (int i = 0; i < this.data.listCnt; i++) {
            CIndexListLayout layout = new CIndexListLayout(this.context, this.data.rowList.get(i).indexList, holders);
            layouts.put(i, layout);
        }

        // Defaults to the white background when the preference is unset; later changes to the
        // preference do not reach this adapter.
        whiteBg = PreferenceStore.getInstance(this.context).getPreferences().getBoolean("env_lockscreen_white_bg_color", true);
    }

    public void updateIndexPush(CPacketData packetData) {
        if (layouts == null)
            return;

        final String strActionId = packetData.getActionID();
        // Only packets with action id "4099" are handled; all others are ignored.
        if ("4099".equals(strActionId)) {
            final CTR_4099 txInfo = (CTR_4099)packetData.getPacketBody();

            if (txInfo.indexCode == null || txInfo.indexCode.length() == 0)
                return;

            final IndexListAdapter.IndexViewHolder viewHolder = holders.get(txInfo.indexCode);
            // A code with no registered row, such as one not yet bound or whose row was recycled
            // to another code, is dropped silently.
            if (viewHolder == null)
                return ;

            final CTR_LS03.SubRowData pushedIndex = new CTR_LS03.SubRowData();

            // The pushed strings are parsed to numbers so the price goes through the same
            // formatPrice path as a full bind.
            pushedIndex.currIndex = DataUtils.parseFloat(txInfo.currIndex);
            pushedIndex.change = DataUtils.parseFloat(txInfo.change);
            pushedIndex.changeType = txInfo.changeType;
            pushedIndex.changeRatio = DataUtils.parseFloat(txInfo.changeRatio);

            pushedIndex.siseTime = txInfo.siseTime;
            pushedIndex.jangId = txInfo.jangId;

            // Uses the same color and arrow rules as IndexListAdapter's normal branch, but leaves
            // the row's gravity and layout params as they are.
            final int changeFontColor = LockScreenStyle.getTextColor(context, pushedIndex.changeType, whiteBg);

            viewHolder.priceView.setText(ViewUtil.formatPrice(pushedIndex.currIndex));
            viewHolder.priceView.setTextColor(changeFontColor);

            viewHolder.changeView.setText(pushedIndex.change + " (" + pushedIndex.changeRatio + "%)");
            viewHolder.changeView.setTextColor(changeFontColor);
            LockScreenStyle.setChangeDrawable(context, viewHolder.changeView, pushedIndex.changeType, whiteBg);

            Logger.debug("", "indexLockScreen.push=" + pushedIndex.currIndex + ", indexCode=[" + txInfo.indexCode + "], mViewHolders=" + holders.size());
        }
    }

    public void setData(CTR_LS03 data) {
        this.data = data;
        this.pageCount = data.listCnt;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(((View) object));
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager that every existing page is gone, so notifyDataSetChanged
        // destroys them all and calls instantiateItem again.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ViewPager v = (ViewPager)container;
        // A fresh layout is built from the current data on every call, so pages reflect the latest
        // setData; position must be below rowList's size.
        CIndexListLayout layout = new CIndexListLayout(context, data.rowList.get(position).indexList, holders);
        v.addView(layout);

        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by the layout object itself, since instantiateItem returns the view it
        // added.
        return view == (View)object;
    }

}
