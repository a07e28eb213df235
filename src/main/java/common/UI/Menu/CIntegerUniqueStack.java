/*
 * Holds a stack of Integer IDs in a list whose end is the top. Each value appears at most once,
 * because push first removes an equal value. Beyond the stack operations, it can prune IDs that
 * CMainStockFirmManager flags, also removing their sub stacks from a given map. It writes itself
 * to a Parcel as a count followed by an int array.
 */
package common.UI.Menu;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import common.UI.Order.CMainStockFirmManager;

import java.util.ArrayList;

public class CIntegerUniqueStack implements Parcelable {
	public ArrayList<Integer>	_dataSource;
	
	public CIntegerUniqueStack() {
		_dataSource = new ArrayList<Integer>();
	}

	public void clear() {
		this._dataSource.clear();
	}

	/**
	 * Walks from the end so that removing index i never shifts the indexes still to be visited.
	 * Flagged IDs are dropped from this list and their map entry is removed. Other IDs keep their
	 * place while their sub stack prunes itself.
	 */
	public void clearMainStock(SparseArray<CMenuItemUniqueStack> subStack) {
		for (int i = _dataSource.size() - 1; i >= 0; i--) {

			if (_dataSource.get(i) == null) {
				continue;
			}

			int menuId = _dataSource.get(i);

			if (CMainStockFirmManager.getInstance().isMenuForMainStockFirm(menuId)) {
				_dataSource.remove(i);
				subStack.remove(menuId);
			} else {
				// 해당 stack 내에 국내주식 관련 메뉴 삭제.
				CMenuItemUniqueStack childStack = subStack.get(menuId);
				if (childStack != null) {
					childStack.clearMainStock();
				}
			}
		}
	}

	public boolean contains(Integer value) {
		for (Integer src : _dataSource) {
			if (src.equals(value)) {
				return true;
			}
		}
		return false;
	}

	public Integer peek() {
		if (this.size() == 0)
			return null;
		return _dataSource.get(_dataSource.size() - 1);
	}

	/**
	 * value is an Integer, so remove uses the Object overload and deletes the first equal element
	 * rather than the element at that index. Because values are unique, that element is the top.
	 */
	public Integer pop() {
		if (this.size() == 0)
			return null;
		Integer value = _dataSource.get(_dataSource.size() - 1);
		_dataSource.remove(value);
		return value;
	}

	/**
	 * Pushing an ID that is already present moves it to the top instead of adding a duplicate: [1,
	 * 2, 3] push 1 gives [2, 3, 1].
	 */
	public void push(Integer value) {
		for (Integer src : _dataSource) {
			if (src.equals(value)) {
				_dataSource.remove(src);
				break;
			}
		}
		_dataSource.add(value);
	}

	public int size() {
		return _dataSource.size();
	}

	/******************************************************
	 * Default Parcelable methods
	 ******************************************************/
	public static final Parcelable.Creator<CIntegerUniqueStack>	CREATOR	= new Parcelable.Creator<CIntegerUniqueStack>() {
																			// An int array is read only when the count is
																			// positive. This matches writeToParcel, which writes
																			// no array for a zero count.
																			public CIntegerUniqueStack createFromParcel(Parcel in) {
																				CIntegerUniqueStack aData = new CIntegerUniqueStack();
																				aData._dataSource = new ArrayList<Integer>();
																				int size = in.readInt();
																				if (size > 0) {
																					int[] sources = new int[size];
																					in.readIntArray(sources);
																					for (int source : sources) {
																						aData._dataSource.add(source);
																					}
																				}
																				return aData;
																			}

																			@Override
																			public CIntegerUniqueStack[] newArray(int size) {
																				return new CIntegerUniqueStack[size];
																			}
																		};

	// Description of Contents
	@Override
	public int describeContents() {
		return 0;
	}

	// Write to Parcel
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (_dataSource == null || _dataSource.size() == 0) {
			dest.writeInt(0);
		} else {
			dest.writeInt(_dataSource.size());
			int[] sources = new int[_dataSource.size()];
			for (int i = 0; i < _dataSource.size(); i++) {
				sources[i] = _dataSource.get(i);
			}
			dest.writeIntArray(sources);
		}
	}
}
