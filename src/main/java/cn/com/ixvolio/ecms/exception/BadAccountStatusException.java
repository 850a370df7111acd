/*
 * Checked exception storing its message in a private field; getMessage returns that field, and a
 * cause may be attached.
 */
package cn.com.ixvolio.ecms.exception;

public class BadAccountStatusException extends Exception {
	private String message;

	public BadAccountStatusException(String mess, Throwable cause) {
		super(mess, cause);
		this.message = mess;
	}

	public BadAccountStatusException(String mess) {
		super(mess);
		this.message = mess;
	}
	
	@Override
	public String getMessage() {
		return this.message;
	}
}
