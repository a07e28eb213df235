/*
 * Shrinks its text to fit its width through DisplayUtil.fitTextToWidth. It refits after layout
 * changes, size changes and text changes while auto-resize is on, which is the default. The width
 * field caches the last width fitted, and a text change before any width is known measures the
 * text instead. An optional vertical mode stacks characters by putting a line break between each
 * one. A registered listener is told of each text change.
 */
package common.UI.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import common.util.DisplayUtil;

public class CTextView extends TextView {
    interface ITextChangeListener {
        public void onTextChanged(
                CharSequence text, int start,
                int lengthBefore, int lengthAfter);
    }

    /**
     * Width the text was last fitted to; 0 until the first layout or text measurement.
     */
    private int width;
    private boolean useAutoResize;
    private boolean useVertical;
    private ITextChangeListener mListener;

    public CTextView(Context context) {
        super(context);
        width = 0;
        useAutoResize = true;
        useVertical = false;
    }

    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        width = 0;
        useAutoResize = true;
        useVertical = false;
    }

    public CTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        width = 0;
        useAutoResize = true;
        useVertical = false;
    }

    public boolean isAutoResize() {
        return useAutoResize;
    }

    public boolean isUseVertical() {
        return useVertical;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refits only when auto-resize is on and the frame changed. Empty text just records the
        // new width.
        if (useAutoResize && changed) {
            int newWidth = right - left;
            CharSequence text = getText();
            if (text != null && 0 < text.length()) {
                DisplayUtil.fitTextToWidth(this, newWidth);
            }
            width = newWidth;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits only when the width differs from the one last fitted, so a width already handled
        // isn't fitted twice.
        if (useAutoResize && w != width) {
            CharSequence text = getText();
            if (text != null && 0 < text.length()) {
                DisplayUtil.fitTextToWidth(this, w);
            }
            width = w;
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The listener hears each change before any refit.
        if (null != mListener) {
            mListener.onTextChanged(text, start, lengthBefore, lengthAfter);
        }

        if (useAutoResize && text != null && 0 < text.length()) {
            // With no width known yet, the text's own measured width is kept as the target instead
            // of fitting.
            if (width == 0) {
                width = DisplayUtil.measureWidth(this);
            } else {
                DisplayUtil.fitTextToWidth(this, width);
            }
        }
    }

    public void setAutoResize(boolean useAutoResize) {
        this.useAutoResize = useAutoResize;
    }

    public void setOnTextChangeListener(ITextChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Puts a line break between each pair of characters, so "ABC" becomes "A\nB\nC". The flag
        // affects only later setText calls, not the current text.
        if (useVertical && text != null) {
            StringBuilder builder = new StringBuilder();
            int length = text.length();
            for (int i = 0; i < length; i++) {
                builder.append(text.charAt(i));
                if (i != length - 1) {
                    builder.append("\n");
                }
            }
            text = builder.toString();
        }
        super.setText(text, type);
    }

    public void setUseVertical(boolean useVertical) {
        this.useVertical = useVertical;
    }
}
