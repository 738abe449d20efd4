/*
 * Keeps typed preference values in a memory map for immediate reads and queues each write for a
 * batched save to the default SharedPreferences. Each put stores the value in memoryCache, appends
 * a key/value Pair to pendingWrites and calls scheduleFlush, which starts at most one background
 * thread at a time; that thread waits 500 ms, then drains the queue into one editor under the
 * instance lock. Getters return the in-memory value when its type matches and otherwise read
 * SharedPreferences. The same queue also takes Pairs pushed through the Observer callback, and
 * flush drains it on the caller's thread.
 */
package com.evrodor.common.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evrodor.common.CommonApp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * Keeps preference values in memory and writes them to the default
 * SharedPreferences on a background thread.
 */
public class PreferenceCache implements Observer {

    public static final String GUIDE_VERSION_KEY = "pre.local.guide.version";//引导页面
    public static final String REMIND_VERSION_KEY = "pre.remind.version";//提醒版本号
    public static final String REMIND_SETTING_TIME_KEY = "pre.remind.setting.time";//提醒设定时间

    public static final String UPDATE_ID_KEY = "pre.update.id";
    public static final String NEW_VERSION_CODE_KEY = "pre.new.version.code";
    public static final String NEW_VERSION_NAME_KEY = "pre.new.version.name";
    public static final String FORCE_NEW_VERSION_KEY = "pre.force.new.version";
    public static final String NEW_VERSION_URL_KEY = "pre.new.version.url";
    public static final String NEW_VERSION_DESC_KEY = "pre.new.version.desc";

    /**
     * Lazily created shared instance; reset clears it so the next getInstance builds a fresh one.
     */
    private static PreferenceCache instance;
    /**
     * Set once in the constructor and cleared by reset; only the background flush and getAll test
     * it for null, the other methods expect it to be set.
     */
    private SharedPreferences prefs;

    /**
     * Writes not yet saved, in arrival order; commitPending removes them head first, so a later
     * write to the same key goes into the editor after the earlier one and wins.
     */
    private final ConcurrentLinkedQueue<Pair<String, Object>> pendingWrites = new ConcurrentLinkedQueue<Pair<String, Object>>();
    /**
     * The running flush thread, or null; the thread sets this back to null under the instance lock
     * when it is done.
     */
    private Thread syncThread;

    /**
     * Values stored through the put methods; entries leave only through remove, so this answers
     * reads both before and after the background save.
     */
    private final ConcurrentHashMap<String, Object> memoryCache = new ConcurrentHashMap<String, Object>();

    private PreferenceCache(Context context) {
        synchronized (this) {
            if (prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
            }
        }
    }

    /**
     * Double-checked lazy creation with the application object from CommonApp as context; the
     * second null test inside the class lock stops two threads that both saw null from creating
     * two instances.
     */
    public static PreferenceCache getInstance() {
        if (instance == null) {
            synchronized (PreferenceCache.class) {
                if (instance == null) {
                    instance = new PreferenceCache(CommonApp.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Resolved once at class load; null when the Editor class has no apply method, which makes
     * applyEdits use commit.
     */
    private static final Method APPLY_METHOD = lookupApplyMethod();

    private static Method lookupApplyMethod() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException noSuchMethod) {
        }

        return null;
    }

    /**
     * Calls apply through reflection when it was found; if it is missing or the call throws, falls
     * back to the synchronous commit so the edits are still written.
     */
    private static void applyEdits(SharedPreferences.Editor edits) {
        if (APPLY_METHOD != null) {
            try {
                APPLY_METHOD.invoke(edits);
                return;
            } catch (InvocationTargetException unused) {
                unused.printStackTrace();
            } catch (IllegalAccessException unused) {
                unused.printStackTrace();
            }
        }

        edits.commit();
    }

    /**
     * Drops the preferences and the shared instance
     */
    public synchronized void reset() {
        // getInstance then creates a new cache with an empty memory map and queue; this object's
        // pending background flush skips its write step once prefs is null.
        prefs = null;
        PreferenceCache.instance = null;
    }

    private boolean isPrefsMissing() {
        return prefs == null;
    }

    @Override
    synchronized public void update(Observable observable, Object data) {
        if (data instanceof Pair<?, ?>) {
            if (data != null) {
                final Pair<?, ?> pair = (Pair<?, ?>) data;
                pendingWrites.add((Pair<String, Object>) pair);
            }
            scheduleFlush();
        }
    }

    /**
     * Does nothing while a flush thread is alive, since that thread will also drain writes queued
     * now; the put methods and the thread's write step share the instance lock, so a write queued
     * before that step is included and one queued after it finds syncThread null and starts a new
     * thread.
     */
    private synchronized void scheduleFlush() {
        if (syncThread != null && syncThread.isAlive()) {
            return;
        }
        syncThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Lets writes made within half a second gather into one editor; an interrupt
                    // only ends the wait early.
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                synchronized (PreferenceCache.this) {
                    // Skipped after reset, which leaves the queued writes in place.
                    if (!isPrefsMissing()) {
                        commitPending(); // Write the queued values
                    }
                    syncThread = null;
                }
            }
        };
        syncThread.setPriority(Thread.MAX_PRIORITY);
        syncThread.start();
    }

    /**
     * Commit pending writes on the current thread
     */
    synchronized public void flush() {
        commitPending();
    }

    /**
     * Values of types other than String, Integer, Long, Float and Boolean are dropped from the
     * queue without being written. Example: queued (a, 1) then (a, 2) puts 1 and then 2 into the
     * same editor, so 2 is saved.
     */
    private synchronized void commitPending() {
        final SharedPreferences.Editor edit = prefs.edit();
        while (!pendingWrites.isEmpty()) {
            Pair<String, Object> pair = pendingWrites.remove();
            String key = pair.first;
            Object value = pair.second;
            if (value instanceof String) {
                edit.putString(key, (String) value);
            } else if (value instanceof Integer) {
                edit.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                edit.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                edit.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                edit.putBoolean(key, (Boolean) value);
            }
        }
        applyEdits(edit);
    }

    /**
     * Reads the listed keys straight from SharedPreferences, not from memoryCache, so values still
     * waiting in the queue are not seen; missing keys get the defaults shown (0, false, -1 or
     * null). Returns null after reset.
     */
    public HashMap<String, Object> getAll() {
        if (isPrefsMissing()) {
            return null;
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        // FIXME 这里有同步问题
        data.put(GUIDE_VERSION_KEY, prefs.getInt(GUIDE_VERSION_KEY, 0));
        data.put(REMIND_VERSION_KEY, prefs.getInt(REMIND_VERSION_KEY, 0));

        data.put(FORCE_NEW_VERSION_KEY, prefs.getBoolean(FORCE_NEW_VERSION_KEY, false));
        data.put(UPDATE_ID_KEY, prefs.getLong(UPDATE_ID_KEY, -1));
        data.put(NEW_VERSION_CODE_KEY, prefs.getInt(NEW_VERSION_CODE_KEY, -1));
        data.put(NEW_VERSION_NAME_KEY, prefs.getString(NEW_VERSION_NAME_KEY, null));
        data.put(NEW_VERSION_URL_KEY, prefs.getString(NEW_VERSION_URL_KEY, null));
        data.put(NEW_VERSION_DESC_KEY, prefs.getString(NEW_VERSION_DESC_KEY, null));
        data.put(REMIND_SETTING_TIME_KEY, prefs.getLong(REMIND_SETTING_TIME_KEY, -1));
        return data;
    }

    /**
     * Get the config with key, preferring the value cached in memory.
     *
     * @param key
     * @param defaultValue
     * @return
     */
    synchronized
    public String getString(String key, String defaultValue) {
        // A memory value of another type, such as an Integer under this key, is passed over and
        // the stored preference is read instead.
        Object value = memoryCache.get(key);
        if (value instanceof String) {
            return value.toString();
        }
        String currentValue = null;
        try {
            // A stored value that is not a String makes this throw; the error is printed and the
            // result is null.
            currentValue = prefs.getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentValue;
    }

    synchronized
    public void putString(String key, String value) {
        // A null value deletes the key from memory, queue and SharedPreferences instead of storing
        // it.
        if (value == null) {
            remove(key);
            return;
        }
        memoryCache.put(key, value);
        pendingWrites.add(new Pair<String, Object>(key, value));
        scheduleFlush();
    }

    synchronized
    public void putInt(String key, int value) {
        // Example: putInt(k, 5) then getInt(k, 0) returns 5 at once from memory, while the disk
        // write waits for the flush thread.
        memoryCache.put(key, value);
        pendingWrites.add(new Pair<String, Object>(key, value));
        scheduleFlush();
    }

    synchronized
    public int getInt(String key, int defaultValue) {
        Object value = memoryCache.get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return prefs.getInt(key, defaultValue);
    }

    synchronized
    public void putFloat(String key, float value) {
        memoryCache.put(key, value);
        pendingWrites.add(new Pair<String, Object>(key, value));
        scheduleFlush();
    }

    synchronized
    public float getFloat(String key, float defaultValue) {
        Object value = memoryCache.get(key);
        if (value instanceof Float) {
            return (Float) value;
        }
        // Returned as -1 when reading the stored value throws, for example when the key holds
        // another type; getLong does the same, and getBoolean gives false.
        float currentFloat = -1;
        try {
            currentFloat = prefs.getFloat(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentFloat;
    }

    synchronized
    public void putLong(String key, long value) {
        memoryCache.put(key, value);
        pendingWrites.add(new Pair<String, Object>(key, value));
        scheduleFlush();
    }

    synchronized
    public long getLong(String key, long defaultValue) {
        Object value = memoryCache.get(key);
        if (value instanceof Long) {
            return (Long) value;
        }
        long currentValue = -1;
        try {
            currentValue = prefs.getLong(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentValue;
    }

    synchronized
    public void putBoolean(String key, boolean value) {
        memoryCache.put(key, value);
        pendingWrites.add(new Pair<String, Object>(key, value));
        scheduleFlush();
    }

    synchronized
    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = memoryCache.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        boolean currentValue = false;
        try {
            currentValue = prefs.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentValue;
    }

    synchronized
    public void remove(String key) {
        // Clears the key everywhere so a queued write cannot restore it on the next flush; the
        // removal from SharedPreferences is saved at once through its own editor.
        memoryCache.remove(key);
        // Remove from queue
        final Iterator<Pair<String, Object>> iterator = pendingWrites.iterator();
        for (; iterator.hasNext(); ) {
            Pair<String, Object> pair = iterator.next();
            if (key.equals(pair.first)) {
                iterator.remove();
            }
        }
        // Remove from Prefs
        prefs.edit().remove(key).apply();
    }

}
