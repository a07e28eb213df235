/*
 * An ImageButton whose setOnClickListener writes a debug log through doRotate before registering
 * the listener as usual.
 */
package common.UI.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import common.util.Logger;

public class CLocateImageButton extends ImageButton{

	private final String TAG = "CLocateImageButton";
	
	public CLocateImageButton(Context context) {
		super(context);
	}

	public CLocateImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CLocateImageButton(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
	}

	private void doRotate(){
		Logger.d(TAG, "doRotate");
	}
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		// Runs on every registration, including when a null listener is passed.
		doRotate();
		super.setOnClickListener(listener);
	}

	
}
