/*
 * Checked exception whose two constructors pass the message to the superclass and also keep it for
 * getMessage to return.
 */
package cn.com.ixvolio.ecms.exception;

public class BadFormParameterException extends Exception {
	private String message;

	public BadFormParameterException(String mess, Throwable cause) {
		super(mess, cause);
		this.message = mess;
	}

	public BadFormParameterException(String mess) {
		super(mess);
		this.message = mess;
	}
	
	@Override
	public String getMessage() {
		return this.message;
	}
}
