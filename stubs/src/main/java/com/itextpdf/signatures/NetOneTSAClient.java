// Replaces the SM2 extension's time-stamp client com.itextpdf.signatures.NetOneTSAClient (not available):
// an RFC 3161 request over HTTP POST, answered and checked with BouncyCastle TSP.
package com.itextpdf.signatures;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;

import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

public class NetOneTSAClient {

	private String url;
	private MessageDigest digest;

	/**
	 * @param url    the time-stamp authority
	 * @param digest the digest of the message imprint
	 */
	public NetOneTSAClient(String url, MessageDigest digest) {
		this.url = url;
		this.digest = digest;
	}

	/** The encoded time-stamp token over the digest of data. */
	byte[] getTimeStampToken(byte[] data) throws IOException {
		TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
		generator.setCertReq(true);
		TimeStampRequest request = generator.generate(new DefaultDigestAlgorithmIdentifierFinder().find(digest.getAlgorithm().toUpperCase()).getAlgorithm(),
				digest.digest(data), new BigInteger(64, new SecureRandom()));
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/timestamp-query");
		OutputStream out = connection.getOutputStream();
		out.write(request.getEncoded());
		out.close();
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("时间戳服务 " + url + " 返回 HTTP " + connection.getResponseCode());
		}
		InputStream in = connection.getInputStream();
		try {
			TimeStampResponse response = new TimeStampResponse(in);
			response.validate(request);
			TimeStampToken token = response.getTimeStampToken();
			if (token == null) {
				throw new IOException("时间戳服务拒绝请求，状态 " + response.getStatus() + "：" + response.getStatusString());
			}
			return token.getEncoded();
		} catch (TSPException e) {
			throw new IOException("时间戳应答无效：" + e.getMessage(), e);
		} finally {
			in.close();
		}
	}
}
