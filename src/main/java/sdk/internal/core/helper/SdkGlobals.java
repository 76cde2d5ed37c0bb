/*
 * Process-wide shared objects: a Handler that posts to the main thread, a fixed pool of three
 * worker threads, and a fixed-size list of channel names.
 */
package sdk.internal.core.helper;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SdkGlobals {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ExecutorService executor = Executors.newFixedThreadPool(3);
    public static final List<String> channelNames = Arrays.asList("xiaomi", "bytedance", "vivo");
}
