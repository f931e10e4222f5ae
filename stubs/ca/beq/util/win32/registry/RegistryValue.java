/*
 * Stand-in for jRegistryKey's RegistryValue (ca.beq.util.win32.registry), a Windows-only library
 * that no package registry serves. Holds the data of one value read by RegistryKey.
 */
package ca.beq.util.win32.registry;

public class RegistryValue {

	private final Object data;

	RegistryValue(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
