package cn.com.ixvolio.ecms.service;

import cn.com.ixvolio.ecms.exception.BadFormParameterException;
import cn.com.ixvolio.ecms.mybatis.model.SubjectAndExtensionModel;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.util.KeyUsageFormat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.util.encoders.Base64;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;

/**
 * Helpers shared by the services: JSON, bean copying, passwords, private-key protection and the
 * subject / extension fields of certificate templates.
 */
public abstract class BaseService {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String PASSWORD_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final int GCM_IV_LENGTH = 12;
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Secret of ecms.properties from which the AES key for stored private keys is derived.
	 */
	@Value("${ecms.privatekey.secret}")
	private String privateKeySecret;

	protected String toJson(Object object) {
		return GSON.toJson(object);
	}

	protected <T> T fromJson(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	/**
	 * Copies the same-named properties of source onto target.
	 */
	protected void copyProperties(Object source, Object target) {
		BeanUtils.copyProperties(source, target);
	}

	/**
	 * Wraps the key word for a SQL LIKE match anywhere in the column.
	 */
	protected String toFuzzyQuery(String keyWord) {
		return "%" + keyWord + "%";
	}

	/**
	 * Puts the page (limit, offset) and the fuzzy key word of a DataTables request into the query
	 * parameters; a key word of one character is not searched.
	 */
	protected void putCriterias(Map<String, Object> paraMap, DataTableCriterias dtc) {
		paraMap.put("limit", dtc.getLength());
		paraMap.put("offset", dtc.getStart());
		Object keyWordObj = dtc.getSearch().get(DataTableCriterias.SearchCriterias.value);
		if (keyWordObj != null && ((String) keyWordObj).length() > 1) {
			paraMap.put("keyWord", toFuzzyQuery((String) keyWordObj));
		}
	}

	/**
	 * One-way form of a password as stored: hex SHA-256 of its UTF-8 bytes.
	 */
	protected String transferPassword(String password) {
		return DigestUtils.sha256Hex(password);
	}

	/**
	 * Eight random letters and digits.
	 */
	protected String genRandomPassword() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			builder.append(PASSWORD_CHARS.charAt(RANDOM.nextInt(PASSWORD_CHARS.length())));
		}
		return builder.toString();
	}

	/**
	 * Encrypts key bytes with AES-GCM under the configured secret. Returns Base64 of IV and
	 * cipher text.
	 */
	protected String encryptPrivateKey(byte[] privateKey) throws InvalidKeyException {
		try {
			byte[] iv = new byte[GCM_IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(), new GCMParameterSpec(128, iv));
			byte[] encrypted = cipher.doFinal(privateKey);
			byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
			System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
			return Base64.toBase64String(result);
		} catch (GeneralSecurityException e) {
			throw new InvalidKeyException("加密私钥失败：" + e.getMessage(), e);
		}
	}

	/**
	 * Reverses encryptPrivateKey and gives back the key bytes Base64 encoded.
	 */
	protected String decryptPrivateKey(String encryptedPrivateKey) throws InvalidKeyException {
		try {
			byte[] data = Base64.decode(encryptedPrivateKey);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(128, data, 0, GCM_IV_LENGTH));
			return Base64.toBase64String(cipher.doFinal(data, GCM_IV_LENGTH, data.length - GCM_IV_LENGTH));
		} catch (GeneralSecurityException e) {
			throw new InvalidKeyException("解密私钥失败：" + e.getMessage(), e);
		}
	}

	private SecretKeySpec secretKey() {
		return new SecretKeySpec(DigestUtils.sha256(privateKeySecret), "AES");
	}

	/**
	 * Encrypts a stored secret text, a PIN or an operator key, as encryptPrivateKey does; null stays null.
	 */
	protected String encryptSecret(String secret) throws InvalidKeyException {
		return secret == null ? null : encryptPrivateKey(secret.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Reverses encryptSecret.
	 */
	protected String decryptSecret(String encryptedSecret) throws InvalidKeyException {
		return encryptedSecret == null ? null : new String(Base64.decode(decryptPrivateKey(encryptedSecret)), StandardCharsets.UTF_8);
	}

	/**
	 * The first CN of a distinguished name, or the whole name when it has none.
	 */
	protected String getCN(String subject) {
		RDN[] rdns = new X500Name(subject).getRDNs(BCStyle.CN);
		return rdns.length == 0 ? subject : IETFUtils.valueToString(rdns[0].getFirst().getValue());
	}

	/**
	 * The first value of a request parameter (the String[] of getParameterMap), or null.
	 */
	protected String getParameterValue(Object value) {
		String[] values = (String[]) value;
		return (values == null || values.length == 0) ? null : values[0];
	}

	/**
	 * Builds the subject DN of the template's subject fields from an API request map.
	 */
	protected String buildSubject(List<SubjectAndExtensionModel> subjects, Map paraMap) {
		return buildSubject(subjects, paraMap, true);
	}

	/**
	 * Each field takes the value named subject_OID in the map, else the template's value;
	 * fields with neither are left out. requestParameters tells whether the map values are the
	 * String[] of a request (true) or plain strings (false).
	 */
	protected String buildSubject(List<SubjectAndExtensionModel> subjects, Map paraMap, boolean requestParameters) {
		X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
		for (SubjectAndExtensionModel sem : buildSubjectList(subjects, paraMap, requestParameters)) {
			builder.addRDN(new ASN1ObjectIdentifier(sem.getOid()), sem.getValue());
		}
		return builder.build().toString();
	}

	/**
	 * The template's subject fields that have a value, each a copy carrying the value in use.
	 */
	protected List<SubjectAndExtensionModel> buildSubjectList(List<SubjectAndExtensionModel> subjects, Map paraMap) {
		return buildSubjectList(subjects, paraMap, true);
	}

	private List<SubjectAndExtensionModel> buildSubjectList(List<SubjectAndExtensionModel> subjects, Map paraMap, boolean requestParameters) {
		List<SubjectAndExtensionModel> subjectList = new ArrayList<SubjectAndExtensionModel>();
		for (SubjectAndExtensionModel sem : subjects) {
			String value = fieldValue("subject_", sem, paraMap, requestParameters);
			if (value != null) {
				SubjectAndExtensionModel subject = new SubjectAndExtensionModel();
				copyProperties(sem, subject);
				subject.setValue(value);
				subjectList.add(subject);
			}
		}
		return subjectList;
	}

	protected List<Extension> buildExtension(List<SubjectAndExtensionModel> extensions, Map paraMap) {
		return buildExtension(extensions, paraMap, true);
	}

	/**
	 * Non-critical extensions holding the UTF-8 text of extension_OID (else the template's
	 * value); fields with neither are left out.
	 */
	protected List<Extension> buildExtension(List<SubjectAndExtensionModel> extensions, Map paraMap, boolean requestParameters) {
		List<Extension> extensionList = new ArrayList<Extension>();
		for (SubjectAndExtensionModel sem : extensions) {
			String value = fieldValue("extension_", sem, paraMap, requestParameters);
			if (value != null) {
				extensionList.add(new Extension(new ASN1ObjectIdentifier(sem.getOid()), false, value.getBytes(StandardCharsets.UTF_8)));
			}
		}
		return extensionList;
	}

	private String fieldValue(String prefix, SubjectAndExtensionModel sem, Map paraMap, boolean requestParameters) {
		Object parameter = paraMap.get(prefix + sem.getOid());
		String value = requestParameters ? getParameterValue(parameter) : (String) parameter;
		if (value == null || value.isEmpty()) {
			value = sem.getValue();
		}
		return (value == null || value.isEmpty()) ? null : value;
	}

	protected int formatKeyUsage(Integer[] keyUsage) throws BadFormParameterException {
		return KeyUsageFormat.formatKeyUsage(keyUsage);
	}

	protected <T> T[] concat(T[] first, T[] second) {
		T[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	protected String genUUIDWithoutDash() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
