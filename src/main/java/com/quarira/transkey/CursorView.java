/*
 * Blinks a view by switching its background between opaque black and transparent every 500 ms
 * while it is attached to a window. A Timer thread fires each tick and posts the switch to the
 * Handler's thread; attaching replaces the timer and detaching cancels it.
 */
package com.quarira.transkey;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

//----------------------------------------------------------------------
// Blinking cursor image
//----------------------------------------------------------------------
public class CursorView extends ImageView {
	private boolean visible = true;
	private final int blinkInterval = 500; // in miliseconds. 
	/**
	 * Bound to the constructing thread's Looper, so each toggle runs on that thread rather than on
	 * the timer thread.
	 */
	private Handler handler = new Handler();
	private TimerTask blinkTask;
	Timer timer = new Timer();

	public CursorView(Context context) {
		super(context);
	}

	private void startBlinking() {
		blinkTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						toggleCursor();
					}
				});
			}
		};
		// A cancelled Timer accepts no new tasks, so the old one is stopped and a fresh one is
		// built; the delay of 0 makes the first toggle run at once.
		timer.cancel();
		timer = new Timer();
		timer.scheduleAtFixedRate(blinkTask, 0, blinkInterval);
	}

	private void toggleCursor() {
		// visible marks what the next tick shows: it starts true, so the first tick paints black
		// and flips it to false.
		setBackgroundColor(visible ? 0xFF000000 : 0x00000000);
		visible = !visible;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startBlinking();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		timer.cancel();
		timer.purge();
	}
}
