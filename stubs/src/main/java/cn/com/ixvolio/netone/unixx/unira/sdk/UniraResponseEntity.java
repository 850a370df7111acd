// Stands in for a type of the UniRA registration-authority client SDK (not available); see standin.StandInServer.
package cn.com.ixvolio.netone.unixx.unira.sdk;

/**
 * RA的一个主题项：名称与简称(DN属性名，如CN、O)
 */
public class UniraResponseEntity {

	private String name;
	private String shortName;

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}
}
