/*
 * Transfers a CA's configuration: identity and certificate fields, a key algorithm and a digest
 * algorithm, an issue mode, and two groups of connection settings, one prefixed pcs and one
 * prefixed unira. Most members are plain accessors; the only derived value is displayName, which
 * setSubject fills from the subject's CN and which has no setter of its own.
 */
package cn.com.ixvolio.ecms.web.vo;

import cn.com.ixvolio.jcee.common.impl.utils.CertificateStandardizedUtil;

public class CAVO extends BaseVO {

	/**
	 * ca唯一标识
	 * */
	private String aliasName;
	
	private String subject;
	
	private String displayName;//显示名称从CN里提取
	
	/**
	 * Integer, so it reads null until setStatus is called; setStatus takes an int, so it can never
	 * put null back.
	 */
	private Integer status;

	private String issuer;
	
	/**
	 * Integer, so it stays null when no value is supplied.
	 */
	private Integer localCACertificateId;
	
	/**
	 * pkcs10用base64编码,或crt后缀的cer证书(使用PublicCA验证时)
	 */
	private String certificate;
	
	private String algo;
	
	/**
	 * 不需要从前端传，服务器计算，用于ca证书存在判断
	 * */
	private String fingerprint;
	
	/**
	 * Primitive, so an unset issueMode reads as 0.
	 */
	private int issueMode;
    private String digestAlgorithm;
	
	/*************用于pcs*****************/
	
	private String pcsUrl;
	
	private String pcsKeyID;
	
	private String pcsKeyPin;
	

	/*************用于unira*****************/
	private String uniraUrl;
	
	/**
	 * The unira identity certificate and private key are held as plain strings; nothing in this
	 * class parses them.
	 */
	private String uniraIdentityCertificate;
	
	private String uniraIdentityPrivateKey;
	
	private String uniraTemplateID;
	
	
	public String getAliasName() {
		return aliasName;
	}
	
	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
		// getItemFromDN is asked for the CN values of the subject DN; only the first one becomes
		// displayName.
		String[] item = CertificateStandardizedUtil.getItemFromDN("CN", this.subject);
		// A null result leaves displayName at whatever it held before, so a subject without CN
		// keeps the previous name, or null on a fresh object.
		if (item != null)
			this.displayName = item[0];
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
	
	public String getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	public int getIssueMode() {
		return issueMode;
	}

	public void setIssueMode(int issueMode) {
		this.issueMode = issueMode;
	}

	public String getPcsUrl() {
		return pcsUrl;
	}

	public void setPcsUrl(String pcsUrl) {
		this.pcsUrl = pcsUrl;
	}

	public String getPcsKeyID() {
		return pcsKeyID;
	}

	public void setPcsKeyID(String pcsKeyID) {
		this.pcsKeyID = pcsKeyID;
	}

	public String getPcsKeyPin() {
		return pcsKeyPin;
	}

	public void setPcsKeyPin(String pcsKeyPin) {
		this.pcsKeyPin = pcsKeyPin;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUniraUrl() {
		return uniraUrl;
	}

	public void setUniraUrl(String uniraUrl) {
		this.uniraUrl = uniraUrl;
	}

	public String getUniraIdentityCertificate() {
		return uniraIdentityCertificate;
	}

	public void setUniraIdentityCertificate(String uniraIdentityCertificate) {
		this.uniraIdentityCertificate = uniraIdentityCertificate;
	}

	public String getUniraIdentityPrivateKey() {
		return uniraIdentityPrivateKey;
	}

	public void setUniraIdentityPrivateKey(String uniraIdentityPrivateKey) {
		this.uniraIdentityPrivateKey = uniraIdentityPrivateKey;
	}

	public String getUniraTemplateID() {
		return uniraTemplateID;
	}

	public void setUniraTemplateID(String uniraTemplateID) {
		this.uniraTemplateID = uniraTemplateID;
	}

	public String getAlgo() {
		return algo;
	}

	public void setAlgo(String algo) {
		this.algo = algo;
	}

	public String getDisplayName() {
		return displayName;
	}

    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public void setDigestAlgorithm(String digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

	public Integer getLocalCACertificateId() {
		return localCACertificateId;
	}

	public void setLocalCACertificateId(Integer localCACertificateId) {
		this.localCACertificateId = localCACertificateId;
	}
}
