// Stand-in for the Windows registry library at.jta: a registry access that failed.
package at.jta;

public class RegistryErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public RegistryErrorException(String message) {
		super(message);
	}
}
