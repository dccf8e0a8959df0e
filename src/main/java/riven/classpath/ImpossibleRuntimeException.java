/*
 * Unchecked exception without its own message; one constructor wraps a cause, the other takes
 * none.
 */
package riven.classpath;

public class ImpossibleRuntimeException extends RuntimeException {
	private static final long serialVersionUID = -776396570829998392L;
	
	public ImpossibleRuntimeException() {
		super();
	}
	public ImpossibleRuntimeException(final Throwable cause) {
		super(cause);
	}
}
