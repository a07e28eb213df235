package com.quarira.transkey;

import android.os.Debug;
import android.util.Log;

/**
 * This class is used to store global state information of transkey lib which can be accessed by all classes.
 *
 */
public class Global {

	/**
	 * Enables logging of the native heap allocation.
	 */
	public static boolean memoryLogging = false;
	
	public static void logMemoryUsage() {
		if (memoryLogging) {
			Log.d("TransKey Mem", "NativeHeap Alloc:" + Debug.getNativeHeapAllocatedSize());
		}
	}
}
