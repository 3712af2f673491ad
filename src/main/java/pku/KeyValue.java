/*
 * Typed header map contract: values go in as int, long, double or String and come out by key
 * through typed getters or getObj.
 */
package pku;

import java.util.HashMap;
import java.util.Set;

public interface KeyValue {
    HashMap<String,Object> getMap();

    KeyValue put(String key, int value);

    KeyValue put(String key, long value);

    KeyValue put(String key, double value);

    KeyValue put(String key, String value);

    Object getObj(String key);
    int getInt(String key);

    long getLong(String key);

    double getDouble(String key);

    String getString(String key);

    Set<String> keySet();

    boolean containsKey(String key);
}
