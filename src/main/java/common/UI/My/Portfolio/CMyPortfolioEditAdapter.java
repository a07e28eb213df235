/*
 * Backs a list of holdings in which each row shows a name, a price, a volume and a checkbox,
 * working over a caller-supplied List of CMyPortfolioHoldingInfo that it changes in place. A
 * checkbox change writes isChecked back to the item at the row position stored in the view tag,
 * then recounts the checked items for the OnSelectChangedListener. notifyDataSetChanged and
 * setAllChecked also trigger that recount. Clicks on price and volume are passed to the external
 * click listener; the view tag holds the row position so the caller can look up the item.
 * getCodeList and getEditedList build their results from the item flags.
 */
package common.UI.My.Portfolio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import common.UI.R;
import common.util.DataUtils;
import common.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * [保有设定编辑方式]画面ListView自定义类
 * 
 */
public class CMyPortfolioEditAdapter extends BaseAdapter {

    /** 上下文 */
    private Context mContext;
    /** Layout填充器 */
    private LayoutInflater mInflater;
    /** 数据 */
    private List<CMyPortfolioHoldingInfo> mList;

    /** 用于通知点击事件 */
    private View.OnClickListener mClickListener;

    /** 用于通知选择事件 */
    private OnSelectChangedListener mChangedListener;

    /**
     * 构造
     * @param _context 上下文
     * @param _list 数据
     */
    public CMyPortfolioEditAdapter(final Context _context, final List<CMyPortfolioHoldingInfo> _list) {
        mContext = _context;
        mInflater = LayoutInflater.from(mContext);
        mList = _list;
    }

    /**
     * Counts checked items only when a listener is set; for example, 4 items with 2 checked gives
     * onChanged(2).
     */
    private void onSelectChanged() {
        if (mChangedListener != null) {
            int count = mList.size();
            int checkCount = 0;
            for (int i = 0; i < count; i++) {
                CMyPortfolioHoldingInfo info = mList.get(i);
                if (info.isChecked) {
                    checkCount++;
                }
            }
            mChangedListener.onChanged(checkCount);
        }
    }

    /**
     * 获取选择列表
     * @param _checked 选择状态
     * @return 代码列表
     */
    public List<String> getCodeList(final boolean _checked) {
        List<String> list = new ArrayList<String>();
        int count = mList.size();
        for (int i = 0; i < count; i++) {
            CMyPortfolioHoldingInfo info = mList.get(i);
            // Keeps codes whose flag equals the argument, so false returns the unchecked codes;
            // for [A checked, B not], true gives [A] and false gives [B].
            if (info.isChecked == _checked) {
                list.add(info.code);
            }
        }
        return list;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    /**
     * 获取编辑列表
     * @return 编辑列表
     */
    public List<CMyPortfolioHoldingInfo> getEditedList() {
        List<CMyPortfolioHoldingInfo> output = new ArrayList<CMyPortfolioHoldingInfo>();
        int count = mList.size();
        for (int i = 0; i < count; i++) {
            CMyPortfolioHoldingInfo info = mList.get(i);
            // Only items marked isEdited are copied. Each copy carries just code, bidPrice and
            // bidVolume, and its other fields keep a new instance's defaults.
            if (info.isEdited) {
                CMyPortfolioHoldingInfo edited = new CMyPortfolioHoldingInfo();
                edited.code = info.code;
                edited.bidPrice = info.bidPrice;
                edited.bidVolume = info.bidVolume;
                output.add(edited);
            }
        }
        return output;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public CMyPortfolioHoldingInfo getItem(int _position) {
        if (mList == null) {
            return null;
        }
        return mList.get(_position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int _position) {
        // Every row reports id 0.
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int _position, View _convertView, ViewGroup _parent) {
        View returnView = _convertView;
        // A recycled row is reused; a new one is inflated only when none is given.
        if (returnView == null) {
            returnView = mInflater.inflate(R.layout.ui_my_portfolio_list_edit_row, null, false);
        }

        CMyPortfolioHoldingInfo info = getItem(_position);

        TextView nameText = (TextView) returnView.findViewById(R.id.name_text);
        TextView priceText = (TextView) returnView.findViewById(R.id.price_text);
        TextView volumeText = (TextView) returnView.findViewById(R.id.volume_text);
        CheckBox selectCheck = (CheckBox) returnView.findViewById(R.id.select_check);

        // 名称
        nameText.setText(info.name);

        // 修改单价
        priceText.setText(ViewUtil.formatWholeNumber("" + info.bidPrice));
        // The position in the tag lets the forwarded click handler map the view back to its item.
        priceText.setTag(Integer.valueOf(_position));

        // 修改数量
        volumeText.setText(ViewUtil.formatWholeNumber("" + info.bidVolume));
        volumeText.setTag(Integer.valueOf(_position));
        priceText.setOnClickListener(onClickListener);
        volumeText.setOnClickListener(onClickListener);

        selectCheck.setTag(Integer.valueOf(_position));
        // The listener is detached first so that setting the state from data on a reused row does
        // not fire onChangedListener and cause a recount callback for every bound row.
        selectCheck.setOnCheckedChangeListener(null);
        selectCheck.setChecked(info.isChecked);
        // Reattached afterwards so that only user changes reach the list.
        selectCheck.setOnCheckedChangeListener(onChangedListener);

        return returnView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The count is reported after the refresh, so the listener sees the state the list now
        // shows.
        super.notifyDataSetChanged();
        onSelectChanged();
    }

    /**
     * 全选
     * @param _check 动作
     */
    public void setAllChecked(final boolean _check) {
        if (mList == null) {
            return;
        }
        int count = mList.size();
        for (int i = 0; i < count; i++) {
            // Each flag is set in place; the notify call that follows redraws and reports the new
            // count, for example 5 items all checked gives 5.
            mList.get(i).isChecked = _check;
        }
        notifyDataSetChanged();
    }

    /**
     * 点击事件
     * @param _listener 监听器
     */
    public void setOnClickListener(final View.OnClickListener _listener) {
        mClickListener = _listener;
    }

    /**
     * 选择变更事件
     * @param _listener 监听器
     */
    public void setOnSelectChangedListener(final OnSelectChangedListener _listener) {
        mChangedListener = _listener;
    }

    private CompoundButton.OnCheckedChangeListener onChangedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(final CompoundButton _buttonView, final boolean _isChecked) {
            // The Integer tag set in getView is read back through its string form and parsed to
            // the row position.
            final int tag = DataUtils.parseInt(_buttonView.getTag().toString());
            mList.get(tag).isChecked = _isChecked;
            onSelectChanged();
        }
    };

    /*
     * 保有选择事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View _v) {
            // The click is dropped when no external listener has been set.
            if (mClickListener != null) {
                mClickListener.onClick(_v);
            }
        }
    };

    /**
     * 选择变更通知
     * 
     */
    public interface OnSelectChangedListener {
        /**
         * 选择数变更
         * @param _count 选择数
         */
        public void onChanged(final int _count);
    }
}
