/*
 * Output stream that collects every byte written to it and, on getSignature, sends the collected
 * data to a PCS service for a PKCS#1 signature with the configured key ID and password.
 * Single-byte writes append to a list; array writes go through the inherited range write, which
 * ends up in the single-byte write.
 */
package cn.com.ixvolio.ecms.ca.operator;

import com.syan.netonej.exception.NetonejExcepption;
import com.syan.netonej.http.client.PCSClient;
import com.syan.netonej.http.entity.NetonePCS;

import java.io.IOException;
import java.io.OutputStream;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;

public class PCSSignOutputStream extends OutputStream {
	
	private PCSClient pcsClient;
	private String keyID;
	private String password;
	private List<Byte> dataList = new ArrayList<Byte>();
	
	private String digestAlgorithm;
	
	public PCSSignOutputStream(PCSClient pcsClient,String keyID,String password) {
		this.pcsClient = pcsClient;
		this.keyID = keyID;
		this.password = password;
	}

	public void setDigestAlgorithm(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	@Override
	public void write(int b) throws IOException {
		dataList.add((byte)b);
	}

	private byte[] data = null;
	@Override
	public void write(byte[] b) throws IOException {
		data = b;
		// 收集写入的数据，签名时使用
		if(b != null) {
			write(b, 0, b.length);
		}
	}
	/**
	 * Copies the collected bytes into an array and signs them remotely; any status other than 200
	 * becomes a SignatureException carrying the status code and message.
	 */
	byte[] getSignature() throws SignatureException {
		 data = new byte[dataList.size()];
		 for(int i=0;i<dataList.size();i++) {
			 data[i] = dataList.get(i);
		 }
		 try {
			 NetonePCS result = pcsClient.createPKCS1Signature(keyID, password, "kid", data, "0", "");
			 if(200 != result.getStatusCode()) {
				 throw new NetonejExcepption("PCS签名失败，错误代码:"+result.getStatusCode()+"，错误信息："+result.getStatusCodeMessage());
			 }
			 return result.getEncoded();
		 }catch(NetonejExcepption netonejExcepption) {
			 throw new SignatureException("fail to signature, cause: "+netonejExcepption.getMessage());
		 }
	}
}
