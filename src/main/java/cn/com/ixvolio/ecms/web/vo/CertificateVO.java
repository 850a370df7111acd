/*
 * Holds one certificate for display: subject, extension and issuer text, algorithm, status, serial
 * number, the certificate itself as a string, creation time and fingerprint.
 */
package cn.com.ixvolio.ecms.web.vo;

import java.sql.Timestamp;

public class CertificateVO extends BaseVO {

	private String subject;
	private String extension;
	private String issuer;
	private String algo;
	/**
	 * A nullable Integer, so a status that was never set is null, not 0.
	 */
	private Integer status;
	/**
	 * A String holds a serial number of any length, which an int or a long could not.
	 */
	private String serialNumber;
	private String certificate;
	/**
	 * A java.sql.Timestamp, which is a java.util.Date subclass with nanosecond precision; it is
	 * null when not set.
	 */
	private Timestamp createTime;
	private String fingerprint;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getAlgo() {
		return algo;
	}

	public void setAlgo(String algo) {
		this.algo = algo;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}
}
