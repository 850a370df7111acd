/*
 * Creates BouncyCastle ContentSigners either from a local private key or backed by a remote PCS
 * signing service. Local signers pick SM3withSM2 for EC keys and SHA256withRSA otherwise, ignoring
 * the stored algorithm identifiers. PCS signers report sigAlgId as their algorithm, buffer the
 * data to be signed in a PCSSignOutputStream and, only when getSignature is called, translate
 * digAlgId into a PCS digest name and request the signature.
 */
package cn.com.ixvolio.ecms.ca.operator;

import com.syan.netonej.http.client.PCSClient;

import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.SignatureException;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.RuntimeOperatorException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * ContentSigner创建工厂
 */
public class ContentSignerFactory {

	private AlgorithmIdentifier sigAlgId;
	private AlgorithmIdentifier digAlgId;
	
	public ContentSignerFactory(AlgorithmIdentifier sigAlgId, 
            AlgorithmIdentifier digAlgId) {
		this.sigAlgId = sigAlgId;
		this.digAlgId = digAlgId;
	}
	
	public ContentSigner buildContentSigner(PrivateKey privateKey) throws OperatorCreationException {
		JcaContentSignerBuilder contentSignerBuilder = null;
		// Any key whose algorithm is "EC" is treated as SM2; all other keys get the RSA algorithm.
		if(privateKey.getAlgorithm().equals("EC")){
			contentSignerBuilder = new JcaContentSignerBuilder("SM3withSM2");
		}else{
			contentSignerBuilder = new JcaContentSignerBuilder("SHA256withRSA");
		}
		contentSignerBuilder.setProvider(new BouncyCastleProvider());
		return contentSignerBuilder.build(privateKey);
	}
	
	/**
	 * 获取PCS摘要算法
	 * @return 摘要算法
	 */
	private String getPCSDigestAlgorithm() {
		String pcsDigestAlgo = null;
		String id = digAlgId.getAlgorithm().getId();
		// Only the SHA-1 and SHA-256 OIDs are mapped by value; every other digest identifier falls
		// through to "sm3".
		if(id.equals("1.3.14.3.2.26")) {
			pcsDigestAlgo = "sha1";
		}else if(id.equals("2.16.840.1.101.3.4.2.1")) {
			pcsDigestAlgo = "sha256";
		}else {
			pcsDigestAlgo = "sm3";
		}
		return pcsDigestAlgo;
	}
	
	
	/**
	 * 构建PCS的内容签名器
	 * @param pcsClient PCS客户端
	 * @param keyID 密钥ID
	 * @param password 私钥密码
	 * @return PCS内容签名器
	 * @throws OperatorCreationException 操作异常
	 */
	public ContentSigner buildPCSContentSigner(PCSClient pcsClient,String keyID,String password) throws OperatorCreationException {
		try {
			return new ContentSigner() {
		        // One stream per signer, so all bytes the certificate builder writes accumulate in
		        // it until getSignature.
		        private PCSSignOutputStream stream = new PCSSignOutputStream(pcsClient,
		        		keyID,password);

		        public AlgorithmIdentifier getAlgorithmIdentifier() {
		            return sigAlgId;
		        }

		        public OutputStream getOutputStream() {
		            return stream;
		        }

		        public byte[] getSignature() {
		            try {
		                // The digest name is set just before signing because the stream needs it
		                // only for the PCS call.
		                stream.setDigestAlgorithm(getPCSDigestAlgorithm());
			            return stream.getSignature();
		            } catch (SignatureException e) {
		                // ContentSigner.getSignature cannot throw checked exceptions, so the
		                // signing failure is wrapped in a runtime exception.
		                throw new RuntimeOperatorException("exception obtaining signature: " + e.getMessage(), e);
		            }
		        }
		    };
		}catch(Exception e) {
			throw new OperatorCreationException("cannot create signer: " + e.getMessage(), e);
		}
	}
}
