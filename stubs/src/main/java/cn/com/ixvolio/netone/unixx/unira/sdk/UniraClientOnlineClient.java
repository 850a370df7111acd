// Stands in for the certificate client of the UniRA registration-authority SDK (not available).
// Talks JSON over HTTP to <url>/unira/sce, as answered by standin.StandInServer.
package cn.com.ixvolio.netone.unixx.unira.sdk;

import cn.com.ixvolio.netone.unixx.unira.sdk.exception.UniraClientException;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * UniRA证书签发客户端。
 * 身份证书与私钥不被使用：此服务不校验调用者身份，私钥不会被解析。
 */
public class UniraClientOnlineClient {

	private String url;

	public UniraClientOnlineClient(String url, String identityCert, String identityPrivateKey) {
		this.url = url;
	}

	/**
	 * 按RA签发证书
	 * @param raID RA标识
	 * @param entities 主题项，每项含name(RA主题项名称)与value
	 * @param container 密钥容器类型(如csp、skf)，此服务不使用
	 * @param validity 有效期，如 5y、6m、30d
	 * @param csr Base64编码的PKCS#10请求
	 * @param flag 此服务不使用
	 */
	public UniraResponseCrt sce(String raID, List<Map> entities, String container, String validity, String csr, boolean flag) throws UniraClientException {
		Gson gson = new Gson();
		JsonObject req = new JsonObject();
		req.addProperty("raID", raID);
		req.add("entities", gson.toJsonTree(entities));
		req.addProperty("validity", validity);
		req.addProperty("csr", csr);
		return gson.fromJson(UniraClientOnlineRA.call(url + "/unira/sce", req.toString()), UniraResponseCrt.class);
	}
}
