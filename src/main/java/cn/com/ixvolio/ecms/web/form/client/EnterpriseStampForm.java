package cn.com.ixvolio.ecms.web.form.client;

import cn.com.ixvolio.ecms.web.form.BaseForm;

/**
 * The enterprise (server) seal part of a seal request: where the stamp goes and which stamp.
 * locationmode "kw" places it at keyword, "pos" at posx/posy; -127 on an axis means no position
 * was given. usePresetStamp "yes" takes the stamp bound to the seal-server certificate instead of
 * enterpriseStamp.
 */
public class EnterpriseStampForm extends BaseForm {

	protected String locationmode;
	protected String keyword;
	protected Float posx = -127f;
	protected Float posy = -127f;
	protected String enterpriseStamp;	//企业印章图片的Base64值
	private String usePresetStamp;
	private String location;			//签章地点
	private String reason;				//签章原因

	public String getLocationmode() {
		return locationmode;
	}

	public void setLocationmode(String locationmode) {
		this.locationmode = locationmode;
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

	public String getEnterpriseStamp() {
		return enterpriseStamp;
	}

	public void setEnterpriseStamp(String enterpriseStamp) {
		this.enterpriseStamp = enterpriseStamp;
	}

	public String getUsePresetStamp() {
		return usePresetStamp;
	}

	public void setUsePresetStamp(String usePresetStamp) {
		this.usePresetStamp = usePresetStamp;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
