// Stands in for the result type of the PCS signing-server client library (not available); see standin.StandInServer.
package com.syan.netonej.http.entity;

/**
 * PCS签名结果：HTTP状态码、状态信息、签名值
 */
public class NetonePCS {

	private int statusCode;
	private String statusCodeMessage;
	private byte[] encoded;

	public NetonePCS(int statusCode, String statusCodeMessage, byte[] encoded) {
		this.statusCode = statusCode;
		this.statusCodeMessage = statusCodeMessage;
		this.encoded = encoded;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusCodeMessage() {
		return statusCodeMessage;
	}

	public byte[] getEncoded() {
		return encoded;
	}
}
