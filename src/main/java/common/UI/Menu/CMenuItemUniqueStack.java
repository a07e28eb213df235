/*
 * Keeps menu items in a list used as a stack whose top is the last element, holding at most one
 * entry per viewID. Pushing an item whose viewID is already present removes the older entry first,
 * so re-pushing moves that menu to the top. Removal by viewID is also possible through
 * clearMainStock. The whole list travels through a Parcel as a typed list, and CREATOR rebuilds it
 * in the same order.
 */
package common.UI.Menu;

import android.os.Parcel;
import android.os.Parcelable;

import common.UI.Order.CMainStockFirmManager;

import java.util.ArrayList;

/**
 * Stack형식의 비스므리한 구조임.(같은 viewID 항목은 하나만 유지한다)
 */
public class CMenuItemUniqueStack implements Parcelable {

	/**
	 * Index 0 is the bottom and the last index is the top; peek and pop read the last element.
	 */
	public ArrayList<CMenuItemInfo> _dataSource = new ArrayList<CMenuItemInfo>();

	public void clear() {
		_dataSource.clear();
	}

	/**
	 * 메인증권사 비지정시에 클리어할 메뉴들...
	 */
	public void clearMainStock() {
		// 메인증권사가 지정되 있지 않은 경우에는 메인증권사 관련 메뉴를 삭제시킨다
		// 이때 _dataSource 에서만 삭제하고 실제 메뉴 리스트는 그대로 가져간다
		for (int i = _dataSource.size() - 1; i >= 0; i--) {
			// Walking from the last index down means removing index i only shifts entries already
			// checked.
			CMenuItemInfo menuItemInfo = _dataSource.get(i);
			final boolean isMainStockFirm = CMainStockFirmManager.getInstance().isMenuForMainStockFirm(menuItemInfo.viewID);
			if (isMainStockFirm) {
				_dataSource.remove(i);
			}
		}
	}

	public boolean contains(Integer viewID) {
		for (CMenuItemInfo item : _dataSource) {
			// A null viewID throws NullPointerException here, since equals is called on it.
			if (viewID.equals(item.viewID)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public CMenuItemInfo peek() {
		if (size() == 0) {
			return null;
		}

		return _dataSource.get(_dataSource.size() - 1);
	}

	public CMenuItemInfo pop() {

		// An empty stack returns null instead of throwing.
		if (size() == 0) {
			return null;
		}

		CMenuItemInfo returnMenuItem =_dataSource.get(_dataSource.size() - 1);

		_dataSource.remove(returnMenuItem);

		return returnMenuItem;
	}

	/**
	 * With [A(1), B(2)], pushing A'(1) removes A and appends A', giving [B, A'].
	 */
	public void push(CMenuItemInfo menuItem) {

		for (CMenuItemInfo item : _dataSource) {
			if (item.viewID == menuItem.viewID) {
				_dataSource.remove(item);
				// Leaving the loop right after the removal avoids ConcurrentModificationException
				// on the next iteration.
				break;
			}
		}

		_dataSource.add(menuItem);
	}

	public int size() {
		return _dataSource.size();
	}

	public static final Parcelable.Creator<CMenuItemUniqueStack> CREATOR = new Parcelable.Creator<CMenuItemUniqueStack>() {
		@Override
		public CMenuItemUniqueStack createFromParcel(Parcel in) {
			CMenuItemUniqueStack data = new CMenuItemUniqueStack();
			// Fills the new instance's list in the order writeToParcel wrote it, so the stack
			// order survives.
			in.readTypedList(data._dataSource, CMenuItemInfo.CREATOR);
			return data;
		}

		@Override
		public CMenuItemUniqueStack[] newArray(int size) {
			return new CMenuItemUniqueStack[size];
		}

	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(_dataSource);
	}

}
