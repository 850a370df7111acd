/*
 * Checked exception holding the constructor's message in a field that getMessage returns; the
 * second constructor also records a cause.
 */
package cn.com.ixvolio.ecms.exception;

public class CAServiceException extends Exception {
	private String message;

	public CAServiceException(String mess, Throwable cause) {
		super(mess, cause);
		this.message = mess;
	}

	public CAServiceException(String mess) {
		super(mess);
		this.message = mess;
	}
	
	@Override
	public String getMessage() {
		return this.message;
	}
}
