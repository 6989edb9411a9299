// Stand-in for com.tencent:mmkv, whose AAR needs Android native code: an in-memory key-value
// store with only the two members the app calls.
package com.tencent.mmkv;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MMKV {
    public static final int MULTI_PROCESS_MODE = 2;
    static String rootDir;
    static final Map<String, MMKV> instances = new HashMap<>();

    public final String id;
    public final int mode;

    MMKV(String id, int mode) {
        this.id = id;
        this.mode = mode;
    }

    /**
     * This stub only records the path, unlike the real MMKV.initialize, which also loads the
     * native library.
     */
    public static String initialize(Context context) {
        rootDir = context.getFilesDir().getAbsolutePath() + "/mmkv";
        return rootDir;
    }

    public static synchronized MMKV mmkvWithID(String id, int mode) {
        if (rootDir == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        return instances.computeIfAbsent(id, key -> new MMKV(key, mode));
    }
}
