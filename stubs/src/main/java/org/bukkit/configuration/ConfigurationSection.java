// Stand-in for the Bukkit server API, not the real library: only what the plug-in calls. The YAML work is
// handed on to SnakeYAML.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Nested maps read through dotted paths such as "items.1-0.buy". */
public class ConfigurationSection {
	protected final Map<String, Object> map;

	protected ConfigurationSection(Map<String, Object> map) {
		this.map = map;
	}

	/** A nested map comes back as a section that writes through to it. */
	@SuppressWarnings("unchecked")
	public Object get(String path) {
		// A missing path gives null here; Bukkit falls back to the root's defaults when those are
		// set.
		int dot = path.indexOf('.');
		Object val = map.get(dot < 0 ? path : path.substring(0, dot));
		if (val instanceof Map)
			val = new ConfigurationSection((Map<String, Object>) val);
		if (dot < 0)
			return val;
		return val instanceof ConfigurationSection ? ((ConfigurationSection) val).get(path.substring(dot + 1)) : null;
	}

	/** Null deletes the path; missing sections on the way are created. */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			if (value == null)
				map.remove(path);
			else
				map.put(path, plain(value));
			return;
		}
		String key = path.substring(0, dot);
		if (!(map.get(key) instanceof Map)) {
			if (value == null)
				return;
			map.put(key, new LinkedHashMap<String, Object>());
		}
		new ConfigurationSection((Map<String, Object>) map.get(key)).set(path.substring(dot + 1), value);
	}

	/** Sections become maps with string keys, copied so that no two configurations share one. */
	protected static Object plain(Object value) {
		if (value instanceof ConfigurationSection)
			value = ((ConfigurationSection) value).map;
		if (!(value instanceof Map))
			return value;
		Map<String, Object> copy = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
			copy.put(String.valueOf(e.getKey()), plain(e.getValue()));
		return copy;
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	/** The keys of this section; deep adds the paths of every nested key too. */
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<String>();
		for (String key : map.keySet()) {
			keys.add(key);
			Object val = get(key);
			if (deep && val instanceof ConfigurationSection)
				for (String sub : ((ConfigurationSection) val).getKeys(true))
					keys.add(key + "." + sub);
		}
		return keys;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object val = get(path);
		return val instanceof ConfigurationSection ? (ConfigurationSection) val : null;
	}

	/** Any value as text. */
	public String getString(String path) {
		return getString(path, null);
	}

	public String getString(String path, String def) {
		Object val = get(path);
		return val == null ? def : val.toString();
	}

	public int getInt(String path) {
		return getInt(path, 0);
	}

	public int getInt(String path, int def) {
		Object val = get(path);
		return val instanceof Number ? ((Number) val).intValue() : def;
	}

	public double getDouble(String path) {
		Object val = get(path);
		return val instanceof Number ? ((Number) val).doubleValue() : 0;
	}

	public boolean getBoolean(String path) {
		return getBoolean(path, false);
	}

	public boolean getBoolean(String path, boolean def) {
		Object val = get(path);
		return val instanceof Boolean ? (Boolean) val : def;
	}

	public List<String> getStringList(String path) {
		List<String> result = new ArrayList<>();
		Object val = get(path);
		if (val instanceof List)
			for (Object o : (List<?>) val)
				result.add(String.valueOf(o));
		return result;
	}
}
