/*
 * Base adapter for list-backed lock-screen rows: subclasses draw a row in getRowView. getView
 * wraps that row with a position tag and optional click and long-click listeners, which report the
 * position to the adapter's listener fields.
 */
package common.LockScreen.Service.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import common.UI.R;
import common.util.DataUtils;

import java.util.List;

public abstract class ListRowAdapter extends BaseAdapter {
    protected static final String TAG = "d";

    public static final int oddSelector = R.drawable.common_listview_selector_odd;
    public static final int evenSelector = R.drawable.common_listview_selector_even;

    protected static final int positionTagKey = R.integer.adapter_position;

    protected Context context;
    protected LayoutInflater inflater;

    private int oddBackground = oddSelector;
    private int evenBackground = evenSelector;
    protected int selectedPos = -1;

    protected AdapterView.OnItemClickListener clickListener;
    protected AdapterView.OnItemLongClickListener longClickListener;

    protected List<?> items;

    public ListRowAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items;

        initInflater(context);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // getItem runs before getRowView, so the subclass receives the item already resolved for
        // this position.
        final View row = getRowView(position, convertView, getItem(position));
        // The position is kept as a tag so the click listeners can report it
        row.setTag(positionTagKey, Integer.valueOf(position));
        convertView = row;

        // A row that is already clickable is skipped, including a recycled row given a listener on
        // an earlier bind, since setting a listener makes a view clickable.
        if (clickListener != null && !row.isClickable()) {
            final AdapterView parentView = (parent == null) ? null : (AdapterView)parent;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is checked again at click time in case it was cleared
                    // after binding.
                    if (clickListener != null) {
                        // The tag is read when the row is clicked, not captured at bind time, so
                        // after recycling the reported index is the one from the latest bind.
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
                        // The long click is consumed only if the listener says so; with no
                        // listener it returns false.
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
    public int getCount() {
        if (items == null)
            return 0;

        return items.size();
    }

    /**
     * There is no null check, so a subclass whose list can be null must override this, as
     * IndexListAdapter does.
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

}
