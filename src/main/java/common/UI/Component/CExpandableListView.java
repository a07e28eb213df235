/*
 * Expandable list whose constructors all install a tiled dashed-line bitmap as the row divider, at
 * a fixed thin height.
 */
package common.UI.Component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import common.UI.R;
import common.util.DisplayUtil;

public class CExpandableListView extends ExpandableListView
{
	public CExpandableListView(Context context)
	{
		super(context);
		initView();
	}
	
	public CExpandableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}
	
	public CExpandableListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() 
	{
		Context context = getContext();
		
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.int_list_bg_dashline);
    	BitmapDrawable bmpSlashLinePattern = new BitmapDrawable(context.getResources(), bmp);
    	// Repeating in both directions tiles the small dash image across the row instead of
    	// stretching it.
    	bmpSlashLinePattern.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    	
    	// setDividerHeight must follow setDivider, which resets the height to the drawable's
    	// intrinsic height; here it is 0.66 passed through DisplayUtil.dipToPx.
    	setDivider(bmpSlashLinePattern);
    	setDividerHeight(DisplayUtil.dipToPx(context, 0.66f));
	}
}
