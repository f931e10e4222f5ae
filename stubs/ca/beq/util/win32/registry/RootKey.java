/*
 * Stand-in for jRegistryKey's RootKey (ca.beq.util.win32.registry), a Windows-only library that
 * no package registry serves. Only the root key that OoHelper opens.
 */
package ca.beq.util.win32.registry;

public enum RootKey {
	HKEY_LOCAL_MACHINE
}
