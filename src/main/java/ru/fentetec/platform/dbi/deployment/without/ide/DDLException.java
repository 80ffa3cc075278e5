/*
 * Checked exception carrying a numeric severity, which defaults to 2 unless the two-argument
 * constructor sets one. Its message also includes text from up to two levels of cause.
 */
package ru.fentetec.platform.dbi.deployment.without.ide;

public class DDLException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int severity;
    
    private static int SEVERITY_ERROR = 2;

	public DDLException(String message) {
        this(message, SEVERITY_ERROR);
    }

	public DDLException(String message, int severity) {
		super(message);
		this.severity = severity;	
	}

	public DDLException(String message, Throwable sqlEx) {
		super(message, sqlEx);
		this.severity = SEVERITY_ERROR;	
	}	
	
	public int getSeverity() {
		return severity;
	}
	
	@Override
	public String getMessage() {
		String result = super.getMessage();
		if(getCause() != null) {
			Throwable th = getCause();
			result += " : " + th.getMessage();
			if(th.getCause() != null) {
				result += "\n" + th.getCause().getMessage();
			} 
		} 
		return result;
	}	
}
