package cn.com.ixvolio.ecms.mybatis.model;

/**
 * Platform settings, stored as JSON in the platform_info parameter row.
 */
public class PlatformInfoModel {
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
