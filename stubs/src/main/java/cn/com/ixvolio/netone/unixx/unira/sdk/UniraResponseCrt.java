// Stands in for a type of the UniRA registration-authority client SDK (not available); see standin.StandInServer.
package cn.com.ixvolio.netone.unixx.unira.sdk;

import java.util.List;

/**
 * 签发结果：是否失败、错误信息、签名证书(Base64 DER)
 */
public class UniraResponseCrt {

	private boolean failed;
	private List<String> errorMessages;
	private String sigCertificate;

	public boolean isFailed() {
		return failed;
	}

	public List<String> getErrorMessages() {
		return errorMessages;
	}

	public String getSigCertificate() {
		return sigCertificate;
	}
}
