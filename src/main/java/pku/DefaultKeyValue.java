/*
 * Stores message headers as boxed values under string keys in one map that every method reads.
 * Each put overwrites any earlier value for its key and returns this store so calls chain. Each
 * typed getter casts whatever is stored, so it must match the type that was put.
 */
package pku;

import java.util.HashMap;
import java.util.Set;

/**
 * Headers in one HashMap; each put returns the store, each typed getter casts the stored value.
 */
public class DefaultKeyValue implements KeyValue {

	/**
	 * getMap hands out this map itself and keySet is a live view of it, so changes made through
	 * either are seen here.
	 */
	private final HashMap<String, Object> kvs = new HashMap<>();

	@Override
	public HashMap<String, Object> getMap() {
		return kvs;
	}

	@Override
	public DefaultKeyValue put(String key, int value) {
		kvs.put(key, value);
		return this;
	}

	@Override
	public DefaultKeyValue put(String key, long value) {
		kvs.put(key, value);
		return this;
	}

	@Override
	public DefaultKeyValue put(String key, double value) {
		kvs.put(key, value);
		return this;
	}

	@Override
	public DefaultKeyValue put(String key, String value) {
		kvs.put(key, value);
		return this;
	}

	@Override
	public Object getObj(String key) {
		return kvs.get(key);
	}

	/**
	 * A missing key unboxes null and throws NullPointerException; a key put as long, such as 5L,
	 * throws ClassCastException.
	 */
	@Override
	public int getInt(String key) {
		return (Integer) kvs.get(key);
	}

	@Override
	public long getLong(String key) {
		return (Long) kvs.get(key);
	}

	@Override
	public double getDouble(String key) {
		return (Double) kvs.get(key);
	}

	@Override
	public String getString(String key) {
		return (String) kvs.get(key);
	}

	@Override
	public Set<String> keySet() {
		return kvs.keySet();
	}

	@Override
	public boolean containsKey(String key) {
		return kvs.containsKey(key);
	}
}
