/*
 * Checked exception that keeps the given message in its own field and returns that field from
 * getMessage, cause optional.
 */
package cn.com.ixvolio.ecms.exception;

public class AccountAlreadyExistException extends Exception {
	private String message;

	public AccountAlreadyExistException(String mess, Throwable cause) {
		super(mess, cause);
		this.message = mess;
	}

	public AccountAlreadyExistException(String mess) {
		super(mess);
		this.message = mess;
	}
	
	@Override
	public String getMessage() {
		return this.message;
	}
}
