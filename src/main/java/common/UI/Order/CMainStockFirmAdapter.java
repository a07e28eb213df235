/*
 * Lists the rows of a CTR_OR01 response, each as a logo, a name and a checkbox, and tracks one
 * selected row. Checking any row stores it as selected and redraws the list. Every row's checkbox
 * is then rebuilt from whether its text0 equals the selected row's text0, which gives single
 * selection.
 */
package common.UI.Order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import common.Data.Network.Res.CTR_OR01;
import common.Data.Network.Res.CTR_OR01.RowData;
import common.UI.R;
import common.util.ViewUtil;

public class CMainStockFirmAdapter extends BaseAdapter
{
    private Context mContext;
    private LayoutInflater mInflater;
    private CTR_OR01 mTr;
    /**
     * Selected row, or null. Rows are matched by text0 equality, not identity, so a row set
     * through setSelectedRow from another response still shows as checked.
     */
    private RowData mSelRow;

    public CMainStockFirmAdapter(Context context, CTR_OR01 tr)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mTr = tr;
    }

    @Override
    public int getCount()
    {
        if (mTr != null && mTr.rowList!=null)
        {
            return mTr.rowList.size();
        }
        return 0;
    }

    @Override
    public RowData getItem(int position)
    {
        // With no response or no row list, returns null instead of failing.
        if(getCount() == 0)
        {
            return null;
        }
        return mTr.rowList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public RowData getSelectedRow()
    {
        return mSelRow;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup)
    {
        if (view == null)
        {
            view = mInflater.inflate(R.layout.ui_order_mainstockfirm_popup_list_row, null);
        }

        RowData data = getItem(position);

        ImageView popupLogoImage = (ImageView) view.findViewById(R.id.logo_img);
        TextView popupNameTextView = (TextView) view.findViewById(R.id.name_text);
        CheckBox popupSelectCheckBox = (CheckBox) view.findViewById(R.id.select_check);

        int resId = ViewUtil.getListIcon(data.text0);
        // -1 means no icon exists for this text0; the image is cleared so a recycled view does not
        // keep the previous row's logo.
        if (resId != -1)
        {
            popupLogoImage.setImageResource(resId);
        }
        else
        {
            popupLogoImage.setImageDrawable(null);
        }
        popupNameTextView.setText(data.text1);

        popupSelectCheckBox.setTag(data);
        // The listener is removed before setChecked, so restoring a recycled checkbox's state does
        // not fire a selection; it is attached again afterwards.
        popupSelectCheckBox.setOnCheckedChangeListener(null);
        popupSelectCheckBox.setChecked(mSelRow != null && data.text0.equals(mSelRow.text0));
        popupSelectCheckBox.setOnCheckedChangeListener(mListener);
        return view;
    }

    private CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Unchecking does not clear mSelRow; the box shows unchecked only until the next
            // redraw rebinds it from mSelRow.
            if (isChecked)
            {
                mSelRow = (RowData) buttonView.getTag();
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Does not redraw; the new selection appears after notifyDataSetChanged or the next bind.
     */
    public void setSelectedRow(RowData row)
    {
        mSelRow = row;
    }
}
