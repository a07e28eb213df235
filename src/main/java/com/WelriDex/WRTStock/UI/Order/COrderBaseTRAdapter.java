/*
 * Abstract BaseAdapter holding a PacketBody response, a context and its inflater for order list
 * adapters; subclasses supply the count, items and row views. Click and long-click listeners are
 * only stored here for subclasses to route.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.WelriDex.WRTStock.Data.Network.PacketBody;

import common.UI.Component.CBaseTRAdapter;

public abstract class COrderBaseTRAdapter extends BaseAdapter {

	 protected static final String TAG = CBaseTRAdapter.class.getSimpleName();

	    protected Context mContext;

	    protected LayoutInflater mInflater;

	    /**
	     * Response rows are read from this; it may be null, as updatePacketData accepts null.
	     */
	    protected PacketBody mOriginTrData;

	    protected int mScrollX = -1;

	    protected int mItemWidth = 0;

	    protected AdapterView.OnItemClickListener mRouteOnItemClickListener;
	    protected AdapterView.OnItemLongClickListener mRouteOnItemLongClickListener;

	    public COrderBaseTRAdapter(Context context, PacketBody trData) {
	        this.mContext = context;
	        this.mOriginTrData = trData;
	        this.mInflater = LayoutInflater.from(context);
	    }

	    public Context getContext() {
	        return mContext;
	    }

	    public LayoutInflater getLayoutInflater() {
	        return mInflater;
	    }

	    public PacketBody getPacketData() {
	        return mOriginTrData;
	    }

	    /**
	     * Only swaps the reference; no change notification is sent from this class.
	     */
	    public void updatePacketData(PacketBody newTrData) {
	        this.mOriginTrData = newTrData;
	    }

	    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
	        mRouteOnItemClickListener = listener;
	    }

	    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
	        mRouteOnItemLongClickListener = listener;
	    }

	    @Override
	    public long getItemId(int position) {
	        // Every position gets id 0.
	        return 0;
	    }
}
