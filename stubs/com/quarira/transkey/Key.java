// Stand-in for com.quarira.transkey.Key, one key view of the secure-keypad engine (vendor code,
// missing from the tree). Holds what KeypadView/TransKeyView read: id, code, row/column, bounds
// and window position.
package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

public class Key extends ImageView {
    public int keyId;
    public int keyCode;
    public int iLeft, iTop, iRight, iBottom;
    public int left, top, right, bottom;
    public int iLineIndex, iColumIndex;
    public int lineIndex, columnIndex;
    public int column;
    public int centerX;
    public int windowX, windowY;

    public Key(Context context, int keyId) {
        super(context);
        this.keyId = keyId;
    }

    public void setKeyInfo(int keyCode, int x, int y, int width, int height, int row, int col) {
        this.keyCode = keyCode;
        this.iLeft = this.left = x;
        this.iTop = this.top = y;
        this.iRight = this.right = x + width;
        this.iBottom = this.bottom = y + height;
        this.iLineIndex = this.lineIndex = row;
        this.iColumIndex = this.columnIndex = this.column = col;
        this.centerX = x + width / 2;
    }

    public void setPosition(int keyCode, int x, int y, int width, int height, int row, int col) {
        setKeyInfo(keyCode, x, y, width, height, row, col);
    }

    public void setWindowLocation(int x, int y) {
        this.windowX = x;
        this.windowY = y;
    }
}
