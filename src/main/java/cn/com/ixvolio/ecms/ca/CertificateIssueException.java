/*
 * Certificate exception that keeps its own copy of the message and returns it from getMessage.
 */
package cn.com.ixvolio.ecms.ca;

import java.security.cert.CertificateException;

public class CertificateIssueException extends CertificateException {
	private String message;
	
	public CertificateIssueException(String mess, Throwable cause) {
		super(mess,cause);
		this.message = mess;
	}
	
	public CertificateIssueException(String mess) {
		super(mess);
		this.message = mess;
	}
	
	@Override
	public String getMessage() {
		return message;
	}

}
