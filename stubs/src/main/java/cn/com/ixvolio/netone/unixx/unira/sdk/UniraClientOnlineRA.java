// Stands in for the RA client of the UniRA registration-authority SDK (not available).
// Talks JSON over HTTP to <url>/unira/ra/<raID> and <url>/unira/sce, as answered by standin.StandInServer.
package cn.com.ixvolio.netone.unixx.unira.sdk;

import cn.com.ixvolio.netone.unixx.unira.sdk.exception.UniraClientException;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * UniRA RA查询客户端。
 * 身份证书与私钥不被使用：此服务不校验调用者身份，私钥不会被解析。
 */
public class UniraClientOnlineRA {

	private String url;

	public UniraClientOnlineRA(String url, String identityCert, String identityPrivateKey) {
		this.url = url;
	}

	/**
	 * 查询RA及其主题项
	 */
	public UniraResponseRA get(String raID) throws UniraClientException {
		return new Gson().fromJson(call(url + "/unira/ra/" + raID, null), UniraResponseRA.class);
	}

	/**
	 * 请求服务：json为null时GET，否则POST该JSON；返回响应正文，非200时抛出异常
	 */
	static String call(String address, String json) throws UniraClientException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			if (json != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(json.getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = conn.getResponseCode();
			InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				in.close();
			}
			String text = new String(body.toByteArray(), StandardCharsets.UTF_8);
			if (code != 200) {
				throw new UniraClientException("UniRA服务返回" + code + "：" + text);
			}
			return text;
		} catch (UniraClientException e) {
			throw e;
		} catch (Exception e) {
			throw new UniraClientException("UniRA服务访问失败：" + e.getMessage(), e);
		}
	}
}
