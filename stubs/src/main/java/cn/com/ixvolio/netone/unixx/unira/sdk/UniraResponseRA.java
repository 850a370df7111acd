// Stands in for a type of the UniRA registration-authority client SDK (not available); see standin.StandInServer.
package cn.com.ixvolio.netone.unixx.unira.sdk;

import java.util.List;

/**
 * RA查询结果：RA标识与主题项集合
 */
public class UniraResponseRA {

	private String id;
	private List<UniraResponseEntity> entitySet;

	public String getId() {
		return id;
	}

	public List<UniraResponseEntity> getEntitySet() {
		return entitySet;
	}
}
