/*
 * Namespaces keys for the shared PreferenceCache by joining a prefix and the caller's key, and
 * stores whole objects as Base64 text of their Java serialized form. Each call fetches the cache
 * through getInstance, so a reset cache is picked up without rebuilding this object.
 */
package com.evrodor.common.storage;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Prefixed Preferences
 *
 */
public class PrefixedPreferences {

    private String prefix;

    public PrefixedPreferences(String prefix) {
        this.prefix = prefix;
    }

    private PreferenceCache getCache() {
        return PreferenceCache.getInstance();
    }

    public static PrefixedPreferences of(String name) {
        return new PrefixedPreferences(name);
    }

    private String key(String key) {
        // Example: prefix "user" and key "token" give "user_token".
        return prefix + "_" + key;
    }

    public String getString(String key, String value) {
        return getCache().getString(key(key), value);
    }

    public void putString(String key, String value) {
        getCache().putString(key(key), value);
    }

    public void putInt(String key, int value) {
        getCache().putInt(key(key), value);
    }

    public int getInt(String key, int value) {
        return getCache().getInt(key(key), value);
    }

    public void putLong(String key, long value) {
        getCache().putLong(key(key), value);
    }

    public long getLong(String key, long value) {
        return getCache().getLong(key(key), value);
    }

    public boolean getBoolean(String key, boolean value) {
        return getCache().getBoolean(key(key), value);
    }

    public void putBoolean(String key, boolean value) {
        getCache().putBoolean(key(key), value);
    }

    public void remove(String key) {
        getCache().remove(key(key));
    }

    public void putObject(String key, Object value) {
        // If serialization fails, serialize returns null and putString then removes the key rather
        // than storing anything.
        putString(key, serialize(value));
    }

    public Object getObject(String key) {
        // An absent entry reads as the empty default and yields null, as does text that cannot be
        // decoded or read back as an object.
        String data = getString(key, "");
        if (data.equals("")) {
            return null;
        }
        return deserialize(data);
    }

    private Object deserialize(String encoded) {
        // Decoded with the same DEFAULT flags that serialize uses, so the line breaks that
        // encoding adds are accepted; any failure, including an unknown class on read, is printed
        // and gives null.
        byte[] bytes = Base64.decode(encoded.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(bis);
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private String serialize(Object object) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(out);
            oos.writeObject(object);
            // The value must be Serializable; otherwise writeObject throws a
            // NotSerializableException, which is an IOException, and null is returned.
            return new String(Base64.encode(out.toByteArray(), Base64.DEFAULT));
        } catch (IOException io) {
            io.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
