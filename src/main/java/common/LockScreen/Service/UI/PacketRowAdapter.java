/*
 * Gives the same getView wrapping as ListRowAdapter, a position tag plus optional click and
 * long-click listeners, to adapters whose rows come from a packet body instead of a list. It
 * defines neither getCount nor getItem, so each concrete subclass supplies both from the body's
 * own fields, as InterestListAdapter does from CTR_LS02.
 */
package common.LockScreen.Service.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import common.Data.Network.CPacketBody;
import common.UI.R;
import common.util.DataUtils;

public abstract class PacketRowAdapter extends BaseAdapter {
    protected static final String TAG = "e";

    /**
     * These start from ListRowAdapter's shared selector ids but, unlike there, are per-instance
     * and can be changed by subclasses.
     */
    protected int oddSelector = ListRowAdapter.oddSelector;
    protected int evenSelector = ListRowAdapter.evenSelector;

    protected static final int positionTagKey = R.integer.adapter_position;

    protected Context context;
    protected LayoutInflater inflater;

    protected int selectedPos = -1;
    protected int defaultPos = 0;
    protected AdapterView.OnItemClickListener clickListener;
    protected AdapterView.OnItemLongClickListener longClickListener;

    /**
     * Kept as the generic body; subclasses cast it to their own response type.
     */
    protected CPacketBody body;

    public PacketRowAdapter(Context context, CPacketBody body) {
        this.context = context;
        this.body = body;

        initInflater(context);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // getItem comes from the subclass, so the body's row layout decides which item reaches
        // getRowView.
        final View row = getRowView(position, convertView, getItem(position));
        // The position is kept as a tag so the click listeners can report it
        row.setTag(positionTagKey, Integer.valueOf(position));
        convertView = row;

        // Rows already clickable are skipped, such as a recycled row given a listener on an
        // earlier bind; that listener still reports the current position because it reads the tag
        // when clicked.
        if (clickListener != null && !row.isClickable()) {
            final AdapterView parentView = (parent == null) ? null : (AdapterView)parent;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // parseInt on the tag's text turns the stored Integer back into the index.
                        final int index = DataUtils.parseInt(v.getTag(positionTagKey).toString());
                        clickListener.onItemClick(parentView, row, index, row.getId());
                    }
                }
            });
        }
        if (longClickListener != null && !row.isLongClickable()) {
            final AdapterView parentView = (parent != null) ? (AdapterView)parent : null;
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        final int index = DataUtils.parseInt(v.getTag(positionTagKey).toString());
                        // Returns the listener's answer, so the listener decides whether the long
                        // click is consumed; without a listener the method returns false.
                        return longClickListener.onItemLongClick(parentView, row, index, row.getId());
                    }

                    return false;
                }
            });
        }

        return convertView;
    }

    protected void initInflater(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public abstract View getRowView(int position, View convert, Object item);

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }
}
