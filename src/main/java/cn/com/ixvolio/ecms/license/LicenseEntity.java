package cn.com.ixvolio.ecms.license;

/**
 * The content of a licence, read with gson from the signed JSON. serialNumber is the MAC address
 * the licence is bound to, notBefore and notAfter are epoch milliseconds, and allocatedNumber is a
 * number or "unlimited".
 */
public class LicenseEntity {

	private String serialNumber;
	private String notBefore;
	private String notAfter;
	private String allocatedNumber;

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getNotBefore() {
		return notBefore;
	}

	public String getNotAfter() {
		return notAfter;
	}

	public String getAllocatedNumber() {
		return allocatedNumber;
	}
}
