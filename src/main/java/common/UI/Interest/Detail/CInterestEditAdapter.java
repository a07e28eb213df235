/*
 * Shows interest entries as list rows, each with a name and a checkbox, and keeps each checked
 * state on the entry itself in the caller's list, which the adapter holds by reference. Toggling a
 * checkbox writes the new state into the entry at that row's position and reports the new checked
 * count to the listener. Select-all and notifyDataSetChanged report that count too. Callers read
 * the result through getCodeList or getSelectedList.
 */
package common.UI.Interest.Detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import common.UI.R;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CInterestEditAdapter extends BaseAdapter {
	private final Context mContext;
	private final LayoutInflater mInflater;	// 布局填充器
	private final List<CInterestInfo> mList;
	@SuppressWarnings("unused")
	private final int mInterestGroupID;
	
	private OnSelectChangedListener mListener = null;
	
	/**
	 * 构造函数
	 * @param context
	 * @param list
	 * @param interestGroupID
	 */
	public CInterestEditAdapter(Context context, List<CInterestInfo> list, int interestGroupID) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
		mInterestGroupID = interestGroupID;
	}
	
	/**
	 * 勾选项改变的事件监听接口
	 *
	 */
	public interface OnSelectChangedListener {
		public void onChanged(int selectedCount);	// 勾选项改变之后的处理
	}
	
	/**
	 * 设置勾选项改变事件服务
	 * @param listener
	 */
	public void setOnSelectChangedListener(OnSelectChangedListener listener) {
		mListener = listener;
	}
	
	/**
	 * 勾选项改变后的处理方法
	 */
	private void onSelectChanged() {
		// The count is only computed when a listener is set. For example, with three entries of
		// which two are checked, the listener gets onChanged(2).
		if(mListener != null) {
			int count = 0;
			int itemCount = mList.size();
			for(int i=0;i<itemCount;i++) {
				CInterestInfo item = mList.get(i);
				if(item.isChecked)
					++count;
			}
			
			mListener.onChanged(count);
		}
	}
	
	/**
	 * 获取项的代码列表
	 * @param isChecked 是否被勾选
	 * @return
	 */
	public List<String> getCodeList(boolean isChecked) {
		List<String> codeList = new ArrayList<String>();
		
		int itemCount = this.mList.size();
		for(int i=0;i<itemCount;i++) {
			CInterestInfo item = this.mList.get(i);
			
			// Passing false returns the codes of the unchecked entries instead.
			if(item.isChecked == isChecked) {	// 勾选状态相符
				codeList.add(item.code);
			}
		}
		return codeList;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public CInterestInfo getItem(int position) {
		return mList == null ? null : mList.get(position);
	}
	
	/**
	 * 取得已选择的项目列表.
	 * @return
	 */
	public List<CInterestInfo> getSelectedList() {
		List<CInterestInfo> list = new ArrayList<CInterestInfo>();
		if(mList != null) {
			int count = mList.size();
			for(int i=0;i<count;i++) {
				CInterestInfo item = mList.get(i);
				if(item.isChecked)
					list.add(item);
			}
		}
		
		return list;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view still carries the previous row's tag and checkbox state, so both are
		// rebound below.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.ui_interest_detail_edit_list_row, null, false);
		}
		
		CInterestInfo item = getItem(position);
		
		TextView nameText = (TextView)convertView.findViewById(R.id.name_text);
		CheckBox selectCheck = (CheckBox)convertView.findViewById(R.id.select_check);
		
		nameText.setText(item.name);
		// The tag records which entry this checkbox belongs to, because a single listener instance
		// is shared by every row.
		selectCheck.setTag(position);
		// The listener is detached first so that setting the stored state while binding does not
		// fire onCheckedChanged and send the listener a count.
		selectCheck.setOnCheckedChangeListener(null);
		selectCheck.setChecked(item.isChecked);
		selectCheck.setOnCheckedChangeListener(onChangedListener);
		
		return convertView;
	}
	
	/**
	 * 勾选改变事件响应方法.
	 */
	private OnCheckedChangeListener onChangedListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The tag holds the Integer position set in getView and is read back through its
			// string form.
			int position = DataUtils.parseInt(buttonView.getTag().toString());
			((CInterestInfo)mList.get(position)).isChecked = isChecked;
			
			onSelectChanged();
		}
	};

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
		// Every refresh, including the one from setAllChecked, also reports the current checked
		// count.
		onSelectChanged();
	}
	
	/**
	 * 设置是否全选或非全选.
	 * @param isChecked
	 */
	public void setAllChecked(boolean isChecked) {
		if(mList == null)
			return;
		
		int count = mList.size();
		for(int i=0;i<count;i++) {
			CInterestInfo item = mList.get(i);
			item.isChecked = isChecked;
		}
		
		// A single refresh redraws all the checkboxes and reports the new count. For example,
		// checking all of five entries leads to onChanged(5).
		notifyDataSetChanged();
	}
}
