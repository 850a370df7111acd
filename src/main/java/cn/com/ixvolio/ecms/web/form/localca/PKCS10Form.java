/*
 * Holds a posted algorithm string and five name fields as plain strings; nothing here parses or
 * checks them, because validateParameters is inherited empty.
 */
package cn.com.ixvolio.ecms.web.form.localca;

import cn.com.ixvolio.ecms.web.form.BaseForm;

/**
 * algorithm is "name/length", e.g. "SM2/256".
 */
public class PKCS10Form extends BaseForm {

	/**
	 * Kept whole. Splitting "SM2/256" into the name SM2 and the length 256 is not done in this
	 * class.
	 */
	private String algorithm;
	private String cn;
	private String ou;
	private String o;
	private String l;
	private String st;

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getOu() {
		return ou;
	}

	public void setOu(String ou) {
		this.ou = ou;
	}

	public String getO() {
		return o;
	}

	public void setO(String o) {
		this.o = o;
	}

	public String getL() {
		return l;
	}

	public void setL(String l) {
		this.l = l;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}
}
