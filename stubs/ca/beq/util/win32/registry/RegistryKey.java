/*
 * Stand-in for jRegistryKey's RegistryKey (ca.beq.util.win32.registry), a Windows-only library
 * that no package registry serves. Instead of the Windows registry it reads a text file in the
 * form of a registry export, named by the system property "registry.file":
 *   [HKEY_LOCAL_MACHINE\SOFTWARE\...]   a key
 *   "Name"="data"                       a string value of the key above
 * No file, or no such key, means no subkeys and no values. Names are case-insensitive.
 */
package ca.beq.util.win32.registry;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RegistryKey {

	private final String path;

	public RegistryKey(RootKey root, String name) {
		this(root.name() + "\\" + name);
	}

	private RegistryKey(String path) {
		this.path = path;
	}

	public Iterator<RegistryKey> subkeys() {
		final String prefix = (path + "\\").toLowerCase();
		final List<RegistryKey> keys = new ArrayList<RegistryKey>();
		for (String key : read().keySet()) {
			if (key.toLowerCase().startsWith(prefix) && key.indexOf('\\', prefix.length()) < 0) {
				keys.add(new RegistryKey(key));
			}
		}
		return keys.iterator();
	}

	public Iterator<RegistryValue> values() {
		return values(read()).values().iterator();
	}

	public boolean hasValue(String name) {
		return values(read()).containsKey(name);
	}

	public RegistryValue getValue(String name) {
		return values(read()).get(name);
	}

	private Map<String, RegistryValue> values(Map<String, Map<String, RegistryValue>> keys) {
		final Map<String, RegistryValue> values = keys.get(path);
		return values == null ? Collections.<String, RegistryValue>emptyMap() : values;
	}

	/** Reads the file named by "registry.file" into key path -> (value name -> value). */
	private static Map<String, Map<String, RegistryValue>> read() {
		final Map<String, Map<String, RegistryValue>> keys =
				new TreeMap<String, Map<String, RegistryValue>>(String.CASE_INSENSITIVE_ORDER);
		final String file = System.getProperty("registry.file");
		if (file == null || !Files.isRegularFile(Paths.get(file))) {
			return keys;
		}
		final List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Map<String, RegistryValue> values = null;
		for (String line : lines) {
			line = line.trim();
			if (line.startsWith("[") && line.endsWith("]")) {
				values = new TreeMap<String, RegistryValue>(String.CASE_INSENSITIVE_ORDER);
				keys.put(line.substring(1, line.length() - 1), values);
			} else if (values != null && line.startsWith("\"") && line.contains("\"=\"")) {
				final int eq = line.indexOf("\"=\"");
				final String data = line.substring(eq + 3, line.length() - 1);
				values.put(line.substring(1, eq),
						new RegistryValue(data.replace("\\\"", "\"").replace("\\\\", "\\")));
			}
		}
		return keys;
	}
}
