// Stand-in for the Windows registry library at.jta: the registry is not available on this system.
package at.jta;

public class NotSupportedOSException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotSupportedOSException(String message) {
		super(message);
	}
}
