// Stands in for the client of the PCS signing server (library not available).
// Talks JSON over HTTP to POST http://<host>:<port>/pcs/sign, as answered by standin.StandInServer.
package com.syan.netonej.http.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syan.netonej.exception.NetonejExcepption;
import com.syan.netonej.http.entity.NetonePCS;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * PCS签名服务客户端
 */
public class PCSClient {

	private String host;
	private String port;

	public PCSClient(String host, String port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * PKCS#1签名：服务端用keyID对应的私钥(以pin打开)对原文data签名，
	 * RSA密钥为SHA256withRSA，SM2密钥为SM3withSM2(默认用户ID，DER编码)。
	 * 密钥按ID查找(idType "kid")；flag与option在此服务中不起作用。
	 * @return 状态码200时含签名值，否则含服务端的错误信息
	 */
	public NetonePCS createPKCS1Signature(String keyID, String pin, String idType, byte[] data, String flag, String option) throws NetonejExcepption {
		JsonObject req = new JsonObject();
		req.addProperty("keyID", keyID);
		req.addProperty("pin", pin);
		req.addProperty("data", Base64.getEncoder().encodeToString(data));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host + ":" + port + "/pcs/sign").openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(req.toString().getBytes(StandardCharsets.UTF_8));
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
				return new NetonePCS(code, text, null);
			}
			JsonObject resp = JsonParser.parseString(text).getAsJsonObject();
			return new NetonePCS(code, "OK", Base64.getDecoder().decode(resp.get("signature").getAsString()));
		} catch (Exception e) {
			throw new NetonejExcepption("PCS服务访问失败：" + e.getMessage(), e);
		}
	}
}
