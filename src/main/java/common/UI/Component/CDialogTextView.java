package common.UI.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Text view whose plain-code constructor applies centered 18sp white text; the XML constructors
 * keep only what their attributes give.
 */
public class CDialogTextView extends TextView
{
	
	public CDialogTextView(Context context)
	{
		super(context);
		setLayoutView();
	}
	
	public CDialogTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public CDialogTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	private void setLayoutView()
	{
		// Looks up the color named White in the app's package by name at runtime, so that resource
		// must exist.
		int color = getResources().getIdentifier("White", "color", getContext().getPackageName());
		
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		setTextColor(getResources().getColor(color));
		setGravity(Gravity.CENTER);
	}
}
