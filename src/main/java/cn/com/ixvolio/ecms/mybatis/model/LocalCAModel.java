/*
 * Holds one row of a locally generated CA key. The key's parameters and subject are kept with the
 * PKCS#10 request, the encrypted private key, a hash of the public key and, once imported, the
 * certificate, all as text.
 */
package cn.com.ixvolio.ecms.mybatis.model;

/**
 * Local CA key: status 0 holds the PKCS#10 request only, status 1 also the imported certificate.
 * privateKey is encrypted, publicKeyHash finds the row again on import.
 */
public class LocalCAModel extends BaseModel {
	private String algorithm;
	/**
	 * Boxed, so it is null until set.
	 */
	private Integer keySize;
	private String subject;
	private String pkcs10;
	/**
	 * Kept encrypted, so reading this field does not give usable key material without the matching
	 * decryption step.
	 */
	private String privateKey;
	/**
	 * Lets an imported certificate be matched to this row by its public key rather than by id.
	 */
	private String publicKeyHash;
	/**
	 * Stays null while the row is only a request (status 0).
	 */
	private String certificate;

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public Integer getKeySize() {
		return keySize;
	}

	public void setKeySize(Integer keySize) {
		this.keySize = keySize;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getPkcs10() {
		return pkcs10;
	}

	public void setPkcs10(String pkcs10) {
		this.pkcs10 = pkcs10;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public String getPublicKeyHash() {
		return publicKeyHash;
	}

	public void setPublicKeyHash(String publicKeyHash) {
		this.publicKeyHash = publicKeyHash;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
}
