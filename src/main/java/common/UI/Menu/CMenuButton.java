/*
 * A focusable, clickable frame that inflates a layout holding a CheckBox. Background, text and
 * checked state are all forwarded to that checkbox, so the checkbox draws the button's whole look.
 */
package common.UI.Menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import common.UI.R;

public class CMenuButton extends FrameLayout
{
    private CheckBox mCheck;

    public CMenuButton(Context context)
    {
        super(context);
        init();
    }

    public CMenuButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CMenuButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        setFocusable(true);
        setClickable(true);

        LayoutInflater.from(getContext()).inflate(R.layout.ui_menu_button, this);

        mCheck = (CheckBox)findViewById(R.id.button_check);
    }

    /**
     * Overrides the frame's own method, so the resource goes onto the inner checkbox rather than
     * this view.
     */
    public void setBackgroundResource(int resid)
    {
        mCheck.setBackgroundResource(resid);
    }

    public void setChecked(boolean checked)
    {
        // Setting the same state again is skipped, so the checkbox only sees real changes.
        if(checked != mCheck.isChecked())
        {
            mCheck.setChecked(checked);
        }
    }

    public void setText(String text)
    {
        mCheck.setText(text);
    }
}
