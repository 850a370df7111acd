/*
 * Checked exception that keeps the message from either constructor in its own field and returns
 * that field from getMessage.
 */
package cn.com.ixvolio.ecms.exception.api;

public class InvalidClientIdentityException extends Exception {
	private String message;

	public InvalidClientIdentityException(String mess, Throwable cause) {
		super(mess, cause);
		this.message = mess;
	}

	public InvalidClientIdentityException(String mess) {
		super(mess);
		this.message = mess;
	}

	@Override
	public String getMessage() {
		return this.message;
	}
}
