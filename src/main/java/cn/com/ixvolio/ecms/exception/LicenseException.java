/*
 * Checked exception keeping the given message in a private field, which getMessage returns; a
 * cause may be supplied too.
 */
package cn.com.ixvolio.ecms.exception;

public class LicenseException extends Exception {
	private String message;

	public LicenseException(String mess, Throwable cause) {
		super(mess, cause);
		this.message = mess;
	}

	public LicenseException(String mess) {
		super(mess);
		this.message = mess;
	}
	
	@Override
	public String getMessage() {
		return this.message;
	}
}
