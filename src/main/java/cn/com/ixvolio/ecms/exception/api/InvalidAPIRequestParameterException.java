package cn.com.ixvolio.ecms.exception.api;

/**
 * client request parameter doesn't meet the requirement of server side<br/>
 * 
 * client请求的参数不符合规定，或者包含不合法信息
 *
 */
public class InvalidAPIRequestParameterException extends Exception {
	/**
	 * getMessage returns this field, which holds the message passed to either constructor.
	 */
	private String message;

	public InvalidAPIRequestParameterException(String mess, Throwable cause) {
		super(mess, cause);
		this.message = mess;
	}

	public InvalidAPIRequestParameterException(String mess) {
		super(mess);
		this.message = mess;
	}

	@Override
	public String getMessage() {
		return this.message;
	}
}
