/*
 * Records navigation history on two levels: a stack of unique main view IDs and, for each ID, a
 * stack of menu item entries kept in a SparseArray. insertTracking pushes a page under its main
 * ID. getBackTracking drops the current page and returns the one beneath it, falling back to the
 * main ID below when a sub stack runs out. getCurrentTracking reads the top without changing
 * anything. The whole structure can be written to and restored from a Parcel.
 */
package common.UI.Menu;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import common.util.Logger;

public class CContentTracker implements Parcelable {
	private static final String					TAG	= CContentTracker.class.getSimpleName();
	private CIntegerUniqueStack					_mainStack;
	private SparseArray<CMenuItemUniqueStack>	_subStackMap;

	public CContentTracker() {
		_mainStack = new CIntegerUniqueStack();
		_subStackMap = new SparseArray<CMenuItemUniqueStack>();
	}

	/**
	 * Acts only when the main stack has entries. The main stack then removes flagged main IDs
	 * along with their sub stacks, and each remaining sub stack prunes its own entries.
	 */
	public void clearMainStockTracking() {

		if (_mainStack.size() > 0) {
			_mainStack.clearMainStock(_subStackMap);
		}
	}

	public void clearTracking() {
		_subStackMap.clear();
		_mainStack.clear();
	}

	/**
	 * Removes the current page and returns the entry now on top, or null when nothing is left.
	 * Example: main [A, B], where A holds [a1, a2] and B holds [b1]. b1 is popped, then B is
	 * popped, A is found non-empty, and the top of A's stack, a2, is returned.
	 */
	public CMenuItemInfo getBackTracking() {

		if (_mainStack.size() == 0) {
			return null;
		}

		int mainIndexViewId = _mainStack.peek();

		// map의 특정항목에서 1개만 있을때 pop를 먼저 할 경우 빈항목이 가져올 수
		// 있음.
		// 그래서, 항목이 1개일 경우 상위항목이 나올때까지 mainStack에서 pop함.
		if (_subStackMap.get(mainIndexViewId).size() == 1) {
			_subStackMap.get(mainIndexViewId).pop();

			// Pops exhausted main IDs until one whose sub stack still holds entries is on top. If
			// the main stack runs dry, the state is logged and null is returned.
			do {
				_mainStack.pop();

				if (_mainStack.size() == 0) {
					Logger.log(TAG, "============== getBackTracking Action State" + "\n");
					Logger.log(TAG, "Not Find!!!!" + "\n");
					Logger.log(TAG, this.toString());
					return null;
				}
				
				if (_mainStack.size() == 0) {
					return null;
				}

				mainIndexViewId = _mainStack.peek();
			} while (_subStackMap.get(mainIndexViewId).size() <= 0);
		} else {
			// 서브에서 잘쌓아서 pop만 하자.
			_subStackMap.get(mainIndexViewId).pop();
		}

		Logger.log(TAG, "============== getBackTracking Action State" + "\n");
		Logger.log(TAG, this.toString());
		// 가져와서 참조하자.
		return _subStackMap.get(mainIndexViewId).peek();
	}

	/**
	 * Read-only: returns the top entry of the top main ID's sub stack, or null when no main ID is
	 * tracked.
	 */
	public CMenuItemInfo getCurrentTracking() {
		if (_mainStack.peek() == null) {
			return null;
		}
		
		return _subStackMap.get(_mainStack.peek()).peek();
	}

	/**
	 * The rules apply in order. A new main ID gets an empty sub stack and goes on top. A main ID
	 * already on top keeps its history. A known main ID that is not on top moves to the top and
	 * has its old history cleared, so returning to it starts fresh. The entry is then pushed onto
	 * that ID's sub stack.
	 */
	public void insertTracking(int mainViewID, CMenuItemInfo info) {
		// maainViewID에 해당하는 subStack에 추가하기 전에.
		// SubStack에 MainItemID항목이 없을 경우에는 새로 생성함.
		if (_subStackMap.get(mainViewID) == null) {
			_subStackMap.put(mainViewID, new CMenuItemUniqueStack());
		}

		if (!_mainStack.contains(mainViewID)) {
			_mainStack.push(mainViewID);
		} else if (_mainStack.peek() != mainViewID) {
			_mainStack.push(mainViewID);
			_subStackMap.get(mainViewID).clear();
		}

		_subStackMap.get(mainViewID).push(info);

		Logger.log(TAG, "============== insertTracking Action State" + "\n");
		Logger.log(TAG, this.toString());
	}

	/**
	 * Debug dump that lists main IDs from top to bottom, each followed by its sub stack entries,
	 * also top first. An empty main stack or map yields only the error line.
	 */
	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();

		strBuilder.append("\n========================  CContentTracker State  ==============================" + "\n");

		// 에러 체크하자.
		if (_mainStack == null
				|| _mainStack._dataSource == null
				|| (_mainStack != null && _mainStack.size() <= 0)
				|| _subStackMap == null
				|| (_subStackMap != null && _subStackMap.size() <= 0)) {
			strBuilder.append("-- Exception!!! : Map is not Defined..." + "\n");
			strBuilder.append("========================  CContentTracker finish  =============================" + "\n");
			return strBuilder.toString();
		}

		strBuilder.append("MainStack Size : " + _mainStack.size() + ", SubStack Size : " + _subStackMap.size() + "\n");
		strBuilder.append("Menu Stack Info(Top to Bottom)" + "\n");
		for (int i = _mainStack.size() - 1; i >= 0; i--) {
			if (_subStackMap == null) {
				strBuilder.append("-- Exception!!! : subStatck Map is not Defined..." + "\n");
				break;
			}

			if (_mainStack._dataSource.get(i) == null) {
				strBuilder.append("- MainIndexViewId is not found." + "\n");
				continue;
			}

			strBuilder.append("- MainIndexViewId : " + _mainStack._dataSource.get(i) + "\n");
			CMenuItemUniqueStack tStack = _subStackMap.get(_mainStack._dataSource.get(i));
			if (tStack == null || tStack._dataSource == null || tStack._dataSource.size() == 0) {
				strBuilder.append("-- (" + i + ") " + "Sub-MenuInfo is not Defined or Empty.." + " \n");
				continue;
			}

			for (int j = tStack.size() - 1; j >= 0; j--) {
				strBuilder.append("-- " + tStack._dataSource.get(j).viewID + " / "
                        + tStack._dataSource.get(j).label + "\n");
			}
		}
		strBuilder.append("========================  CContentTracker finish  =============================" + "\n");
		return strBuilder.toString();
	}

	// Parcelable method
	/******************************************************
	 * Default Parcelable methods
	 ******************************************************/
	public static final Parcelable.Creator<CContentTracker>	CREATOR	= new Parcelable.Creator<CContentTracker>() {
																		// Reads in the exact order writeToParcel wrote: the
																		// main stack, then the pair count, then each key
																		// followed by its sub stack.
																		public CContentTracker createFromParcel(Parcel in) {
																			CContentTracker aData = new CContentTracker();
																			// uniquestack object
																			aData._mainStack = (CIntegerUniqueStack) in
                                                                                    .readParcelable(CIntegerUniqueStack.class.getClassLoader());
																			// SparseArray
																			aData._subStackMap = new SparseArray<CMenuItemUniqueStack>();
																			int size = in.readInt();
																			
																			for (int i = 0; i < size; i++) {
																				int key = in.readInt();
																				aData._subStackMap.put(key,
                                                                                        (CMenuItemUniqueStack) in.readParcelable(CMenuItemUniqueStack.class.getClassLoader()));
																			}
																			
																			return aData;
																		}

																		@Override
																		public CContentTracker[] newArray(int size) {
																			return new CContentTracker[size];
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

		// 에러 체크.
		if (_mainStack == null) {
			return;
		}

		// uniquestack object
		dest.writeParcelable(_mainStack, 0);
		// SparseArray
		if (_subStackMap == null) {
			return;
		}

		// The pair count is written ahead of the key and stack pairs so the reader knows how many
		// to read back.
		int size = _subStackMap.size();
		dest.writeInt(size);

		for (int i = 0; i < size; i++) {
			int key = _subStackMap.keyAt(i);
			dest.writeInt(key);
			dest.writeParcelable(_subStackMap.get(key), 0);
		}

	}
}
