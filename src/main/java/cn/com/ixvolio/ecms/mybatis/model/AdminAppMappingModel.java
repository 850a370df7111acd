/*
 * Holds one pairing of an admin ID with an app ID, as two nullable Integer fields with plain
 * accessors.
 */
package cn.com.ixvolio.ecms.mybatis.model;

public class AdminAppMappingModel extends BaseModel {
	private Integer appID;
	private Integer adminID;
	public Integer getAppID() {
		return appID;
	}
	public void setAppID(Integer appID) {
		this.appID = appID;
	}
	public Integer getAdminID() {
		return adminID;
	}
	public void setAdminID(Integer adminID) {
		this.adminID = adminID;
	}
}
