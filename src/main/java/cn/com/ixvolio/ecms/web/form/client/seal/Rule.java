/*
 * Holds the placement and signature text for one stamp. Unlike the forms, it extends nothing, so
 * it has no ID, createBy or validateParameters.
 */
package cn.com.ixvolio.ecms.web.form.client.seal;

/**
 * 签章属性：where a stamp is placed ("kw" at keyword, "pos" at posx/posy) and the reason and
 * location written into the signature.
 */
public class Rule {

	private String locationMode;
	private String keyword;
	/**
	 * A boxed Float with no default, so an unset position is null here, while EnterpriseStampForm
	 * starts its posx and posy at -127.
	 */
	private Float posx;
	private Float posy;
	private String reason;
	private String location;

	/**
	 * Declaring Rule(String) removes the implicit no-arg constructor, so this one is written out
	 * for code that builds an empty Rule and fills it through setters.
	 */
	public Rule() {
	}

	public Rule(String locationMode) {
		this.locationMode = locationMode;
	}

	public String getLocationMode() {
		return locationMode;
	}

	public void setLocationMode(String locationMode) {
		this.locationMode = locationMode;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public Float getPosx() {
		return posx;
	}

	public void setPosx(Float posx) {
		this.posx = posx;
	}

	public Float getPosy() {
		return posy;
	}

	public void setPosy(Float posy) {
		this.posy = posy;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
