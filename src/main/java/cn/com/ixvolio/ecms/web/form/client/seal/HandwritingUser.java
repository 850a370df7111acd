/*
 * Extends User with a separate handwritingStamp string; User.validateParameters checks only the
 * inherited stamp, never this field.
 */
package cn.com.ixvolio.ecms.web.form.client.seal;

/**
 * 手写印章用户信息
 */
public class HandwritingUser extends User {

	//手写印章对应的base64编码
	private String handwritingStamp;	

	public String getHandwritingStamp() {
		return handwritingStamp;
	}

	public void setHandwritingStamp(String handwritingStamp) {
		this.handwritingStamp = handwritingStamp;
	}

	
}
