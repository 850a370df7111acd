/*
 * Describes a certificate authority entry and converts it to a CAVO with toCAVO. The common fields
 * are copied directly. The parameter string holds JSON whose shape depends on issueMode, and
 * toCAVO parses it into PCSModel, ECMSModel or UniRAModel to fill the fields specific to that
 * mode.
 */
package cn.com.ixvolio.ecms.mybatis.model;

import cn.com.ixvolio.ecms.mybatis.model.inner.ECMSModel;
import cn.com.ixvolio.ecms.mybatis.model.inner.PCSModel;
import cn.com.ixvolio.ecms.mybatis.model.inner.UniRAModel;
import cn.com.ixvolio.ecms.web.vo.CAVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class CAModel extends BaseModel {
	private String aliasName;
	private String subject;
	private String issuer;
	private String algo;
	private String certificate;
	private String fingerprint;
	/**
	 * A primitive int, so it defaults to 0; only 1, 2 and 3 select a parameter parser in toCAVO.
	 */
	private int issueMode;
	private String digestAlgorithm;
	/**
	 * Stored as a JSON string rather than as typed fields, so its structure is only checked when
	 * toCAVO parses it.
	 */
	private String parameter;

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

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getAlgo() {
		return algo;
	}

	public void setAlgo(String algo) {
		this.algo = algo;
	}

	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public void setDigestAlgorithm(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	public CAVO toCAVO() {
		CAVO cv = new CAVO();
		cv.setID(this.getID());
		cv.setAliasName(this.aliasName);
		cv.setStatus(this.getStatus());
		cv.setSubject(this.subject);
		cv.setIssuer(this.issuer);
		cv.setCertificate(this.certificate);
		cv.setAlgo(this.algo);
		cv.setFingerprint(this.fingerprint);
		cv.setIssueMode(this.issueMode);
		cv.setDigestAlgorithm(this.digestAlgorithm);

		// A new Gson instance is built on each call, and only fromJson is used below; malformed
		// JSON in parameter makes fromJson throw JsonSyntaxException out of toCAVO.
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();

		// Mode 1 copies the service URL, key ID and key PIN. A null parameter skips parsing in
		// every mode and leaves those VO fields unset.
		if (this.issueMode == 1 && this.parameter != null) {
			PCSModel pm = gson.fromJson(this.parameter, PCSModel.class);
			cv.setPcsUrl(pm.getServiceUrl());
			cv.setPcsKeyID(pm.getKeyID());
			cv.setPcsKeyPin(pm.getKeyPin());
		}

		// Mode 2 carries only the local CA certificate ID.
		if (this.issueMode == 2 && this.parameter != null) {
			ECMSModel em = gson.fromJson(this.parameter, ECMSModel.class);
			cv.setLocalCACertificateId(em.getLocalCAId());
		}

		// Mode 3 copies the service URL, identity certificate, identity private key and template
		// ID. For issueMode 0, or any value outside 1 to 3, none of the three blocks runs and the
		// VO gets only the common fields.
		if (this.issueMode == 3 && this.parameter != null) {
			UniRAModel um = gson.fromJson(this.parameter, UniRAModel.class);
			cv.setUniraUrl(um.getServiceUrl());
			cv.setUniraIdentityCertificate(um.getIdentityCertificate());
			cv.setUniraIdentityPrivateKey(um.getIdentityPrivateKey());
			cv.setUniraTemplateID(um.getTemplateID());
		}
		return cv;
	}
}
