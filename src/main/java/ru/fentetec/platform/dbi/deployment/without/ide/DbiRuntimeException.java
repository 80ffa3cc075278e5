/*
 * Unchecked exception that wraps either a cause or a plain message, with no extra state.
 */
package ru.fentetec.platform.dbi.deployment.without.ide;

public class DbiRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DbiRuntimeException(Throwable e) {
		super(e);
	}

	public DbiRuntimeException(String message) {
		super(message);
	}
}
