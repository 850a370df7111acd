// Stands in for the exception of the UniRA registration-authority client SDK (not available); see standin.StandInServer.
package cn.com.ixvolio.netone.unixx.unira.sdk.exception;

/**
 * UniRA客户端异常
 */
public class UniraClientException extends Exception {

	public UniraClientException(String message) {
		super(message);
	}

	public UniraClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
