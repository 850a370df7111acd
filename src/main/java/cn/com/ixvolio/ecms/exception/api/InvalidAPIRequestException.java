/*
 * Checked exception holding its constructor message in a private field that the overridden
 * getMessage returns, with optional cause chaining.
 */
package cn.com.ixvolio.ecms.exception.api;

public class InvalidAPIRequestException extends Exception {
	private String message;

	public InvalidAPIRequestException(String mess, Throwable cause) {
		super(mess, cause);
		this.message = mess;
	}

	public InvalidAPIRequestException(String mess) {
		super(mess);
		this.message = mess;
	}

	@Override
	public String getMessage() {
		return this.message;
	}
}
