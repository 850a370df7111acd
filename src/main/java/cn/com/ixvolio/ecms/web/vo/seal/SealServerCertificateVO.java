/*
 * Holds one seal server certificate's attributes as a plain bean on top of BaseVO, with getters
 * and setters for each field. The one derived value is displayName: setSubject pulls the CN
 * entries out of the subject distinguished name with CertificateStandardizedUtil.getItemFromDN and
 * keeps the first. displayName has no setter, so it changes only when a subject is set.
 */
package cn.com.ixvolio.ecms.web.vo.seal;

import cn.com.ixvolio.ecms.web.vo.BaseVO;
import cn.com.ixvolio.jcee.common.impl.utils.CertificateStandardizedUtil;

public class SealServerCertificateVO extends BaseVO {

    private String aliasName;

    private String subject;

    /**
     * Filled only by setSubject; it stays null until a subject that yields CN values has been set.
     */
    private String displayName;

    /**
     * Primitive int, so it reads 0 when never set, unlike signMode, which can be null.
     */
    private int status;

    private String issuer;
    
    private String certificate;
    
    private String algo;
    
    private String fingerprint;
    
    /**
     * Boxed Integer, so callers must allow for null when the mode was never set.
     */
    private Integer signMode;
    
    private String stamp;
    
    private String digestAlgorithm;
    
    private String pcsUrl;
        
    private String pcsKeyID;
    
    private String pcsKeyPin;
    
    private String uniraUrl;
    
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
        // Asks for the CN attribute of the distinguished name. Only the first returned value is
        // used, so a DN with several CN entries shows the first one.
        String[] values = CertificateStandardizedUtil.getItemFromDN("CN",
                subject);
        // When no CN values come back (null), displayName keeps whatever it held before, so
        // setting a subject without a CN does not clear an earlier name.
        if (values != null) {
            this.displayName = values[0];
        }
    }

    public Integer getSignMode() {
		return signMode;
	}

	public void setSignMode(Integer signMode) {
		this.signMode = signMode;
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

	public String getStamp() {
		return stamp;
	}

	public void setStamp(String stamp) {
		this.stamp = stamp;
	}
	

	public String getPcsKeyPin() {
		return pcsKeyPin;
	}

	public void setPcsKeyPin(String pcsKeyPin) {
		this.pcsKeyPin = pcsKeyPin;
	}
	

	public int getStatus() {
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

	/**
	 * There is no matching setter, because the value comes only from the subject's CN.
	 */
	public String getDisplayName() {
		return displayName;
	}

	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public void setDigestAlgorithm(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}
	
	
	
	
	
}
