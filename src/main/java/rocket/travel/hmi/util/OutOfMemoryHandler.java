package rocket.travel.hmi.util;

import android.os.Debug;

/**
 * Out of memory handler class
 */
public class OutOfMemoryHandler {
	public final static long TRESHOLD_HEAP_SIZE = 20400000;

	/**
	 * gc if the allocated native heap reaches the threshold.
	 */
	public static void gcIfAllocateOutOfHeapSize() {
		long nativeHeapSize = Debug.getNativeHeapAllocatedSize();

		// bytes to KByte
		if (nativeHeapSize / 1024 >= TRESHOLD_HEAP_SIZE / 1024)
			handle();
	}

	/**
	 * handle out of memory
	 */
	public static void handle() {
		System.gc();
	}
}
