// Stand-in for the Windows registry library at.jta.Regor (no registry on this machine): a registry
// that holds no keys, so every key opens as not found (-1) and no value is read.
package at.jta;

import java.nio.charset.StandardCharsets;

public class Regor {

	public static final int HKEY_CLASSES_ROOT = 0x80000000;

	/** The handle that openKey gives for a key that does not exist. */
	private static final int NOT_FOUND = -1;

	public Regor() throws NotSupportedOSException {
	}

	/** The handle of the key, or -1 when the registry has no such key (always, here). */
	public int openKey(int rootKey, String subKey) throws RegistryErrorException {
		return NOT_FOUND;
	}

	/** The value's raw bytes, or null when the key holds no such value. */
	public byte[] readValue(int keyHandle, String valueName) throws RegistryErrorException {
		if (keyHandle == NOT_FOUND) {
			throw new RegistryErrorException("Invalid key handle: " + keyHandle);
		}
		return null;
	}

	public void closeKey(int keyHandle) throws RegistryErrorException {
		if (keyHandle == NOT_FOUND) {
			throw new RegistryErrorException("Invalid key handle: " + keyHandle);
		}
	}

	/** A registry string value as text: the bytes up to the first NUL. */
	public static String parseValue(byte[] value) {
		if (value == null) {
			return null;
		}
		int end = 0;
		while (end < value.length && value[end] != 0) {
			end++;
		}
		return new String(value, 0, end, StandardCharsets.ISO_8859_1);
	}
}
