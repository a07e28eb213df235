/*
 * Turns a ListView into a drag-to-reorder list by taking over the touch stream once a press in
 * edit mode lands on a row's handle. onInterceptTouchEvent makes that choice at ACTION_DOWN and
 * records the start row. From then on onTouchEvent consumes every event of the gesture: it reports
 * each change of hovered row to the drag listener and the final pair to the drop listener on
 * release. mDragStartPos doubles as the dragging flag, so both release and cancel reset it. The
 * view never touches its adapter; reordering is left to the listeners.
 */
package common.UI.Interest.Detail;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 끌어서 순서를 바꾸는 ListView.
 * 편집 모드에서 행의 손잡이(setDndView 로 준 id 의 뷰)를 눌러 끌면 DragListener 에 (시작, 현재) 위치를,
 * 손을 떼면 DropListener 에 (시작, 놓은) 위치를 알린다. 목록 순서는 리스너가 바꾼다.
 */
public class CDndListView extends ListView {

	public interface DragListener {
		void drag(int from, int to);
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	private boolean mEditMode = false;
	private int mDndViewId = View.NO_ID;
	private DragListener mDragListener;
	private DropListener mDropListener;

	/** 끌기 시작한 위치 (끌지 않을 때 INVALID_POSITION) */
	private int mDragStartPos = INVALID_POSITION;
	/**
	 * Last row the finger was over. Move events call drag only when this changes, so a finger
	 * resting inside one row gives one callback rather than one per event.
	 */
	private int mDragCurrPos = INVALID_POSITION;

	public CDndListView(Context context) {
		super(context);
	}

	public CDndListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CDndListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setEditMode(boolean editMode) {
		mEditMode = editMode;
	}

	public void setDndView(int resId) {
		mDndViewId = resId;
	}

	public void setDragListener(DragListener listener) {
		mDragListener = listener;
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mEditMode && ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			// The hit test needs the row's child view, so only rows currently on screen can start
			// a drag.
			if (position != INVALID_POSITION && isOnDndView(position, x, y)) {
				mDragStartPos = position;
				mDragCurrPos = position;
				// Returning true takes the gesture away from the row's children and from the
				// list's own handling; all further events of this gesture go to onTouchEvent.
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** 행 안의 손잡이 뷰 위를 눌렀는지 (손잡이 id 가 없으면 행 전체) */
	private boolean isOnDndView(int position, int x, int y) {
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) {
			return false;
		}
		// With no handle id set, a press anywhere on the row starts a drag. With an id set but no
		// such view in the row, the press is ignored.
		View handle = mDndViewId == View.NO_ID ? null : row.findViewById(mDndViewId);
		if (handle == null) {
			return mDndViewId == View.NO_ID;
		}
		Rect rect = new Rect();
		handle.getHitRect(rect);
		// handle 좌표는 행 기준이므로 행의 위치만큼 옮긴다.
		View parent = (View) handle.getParent();
		// getHitRect is relative to the handle's direct parent, so each container between the
		// handle and the row adds its own offset before the row's offset is added.
		while (parent != null && parent != row) {
			rect.offset(parent.getLeft(), parent.getTop());
			parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
		}
		rect.offset(row.getLeft(), row.getTop());
		return rect.contains(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragStartPos == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE: {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION && position != mDragCurrPos) {
				mDragCurrPos = position;
				if (mDragListener != null) {
					mDragListener.drag(mDragStartPos, position);
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Released outside any row, such as below the last item: the last hovered row is used
			// so the drop still lands.
			if (position == INVALID_POSITION) {
				position = mDragCurrPos;
			}
			int from = mDragStartPos;
			mDragStartPos = INVALID_POSITION;
			// Releasing on the start row is not a move. Example: start 3, hover 5, release back on
			// 3 gives drag(3,5) and drag(3,3), but no drop.
			if (mDropListener != null && position != from) {
				mDropListener.drop(from, position);
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			mDragStartPos = INVALID_POSITION;
			break;
		}
		// While a drag is active every event is consumed, so the list neither scrolls nor clicks
		// under the finger.
		return true;
	}
}
