/*
 * Holds an issued certificate with its subject, extension, issuer, algorithm, serial number,
 * fingerprint, encoded certificate, private key and key deadline, linked to an app and a CA
 * through appID and caID. toCertificateVO copies the descriptive fields, plus status and creation
 * time inherited from BaseModel, into a CertificateVO.
 */
package cn.com.ixvolio.ecms.mybatis.model;

import cn.com.ixvolio.ecms.web.vo.CertificateVO;

import java.sql.Timestamp;

public class CertificateModel extends BaseModel {
	private String subject;
	private String extension;
	private String issuer;
	private String algo;
	private String serialNumber;
	private String fingerprint;
	private String certificate;
	private String privateKey;
	/**
	 * A nullable java.sql.Timestamp; nothing in this class compares it with the current time.
	 */
	private Timestamp privateKeyDeadline;
	/**
	 * Defaults to 1 when a model is constructed, so a record built without setPurpose carries
	 * purpose 1.
	 */
	private int purpose = 1;
	private Integer appID;
	private Integer caID;

	/**
	 * The VO gets no ID, privateKey, privateKeyDeadline, purpose, appID or caID. Only the listed
	 * fields, plus status and createTime from BaseModel, are copied, so the private key stays in
	 * this model.
	 */
	public CertificateVO toCertificateVO() {
		CertificateVO cv = new CertificateVO();
		cv.setSubject(this.subject);
		cv.setExtension(this.extension);
		cv.setIssuer(this.issuer);
		cv.setAlgo(this.algo);
		cv.setStatus(this.getStatus());
		cv.setSerialNumber(this.serialNumber);
		cv.setCertificate(this.certificate);
		cv.setCreateTime(this.getCreateTime());
		cv.setFingerprint(this.fingerprint);
		return cv;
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

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public Integer getAppID() {
		return appID;
	}

	public void setAppID(Integer appID) {
		this.appID = appID;
	}

	public Integer getCaID() {
		return caID;
	}

	public void setCaID(Integer caID) {
		this.caID = caID;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getAlgo() {
		return algo;
	}

	public void setAlgo(String algo) {
		this.algo = algo;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public Timestamp getPrivateKeyDeadline() {
		return privateKeyDeadline;
	}

	public void setPrivateKeyDeadline(Timestamp privateKeyDeadline) {
		this.privateKeyDeadline = privateKeyDeadline;
	}

	public int getPurpose() {
		return purpose;
	}

	public void setPurpose(int purpose) {
		this.purpose = purpose;
	}
}
