package cn.com.ixvolio.util;

import java.security.Signature;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * SM2签名验签工具(SM3withSM2，DER编码的签名值)
 */
public class SM2Util extends GMBaseUtil {
  private static final String SIGN_ALGO = "SM3withSM2";

  /**
   * 签名
   *
   * @param privateKey 私钥
   * @param inData 待签名数据
   * @throws Exception
   */
  public static byte[] sign(BCECPrivateKey privateKey, byte[] inData) throws Exception {
    Signature signer = Signature.getInstance(SIGN_ALGO, BouncyCastleProvider.PROVIDER_NAME);
    signer.initSign(privateKey);
    signer.update(inData);

    return signer.sign();
  }

  /**
   * 验证签名
   *
   * @param publicKey 公钥
   * @param inData 源签名数据
   * @param signature 签名
   * @throws Exception
   */
  public static boolean verify(BCECPublicKey publicKey, byte[] inData, byte[] signature) throws Exception {
    Signature verifier = Signature.getInstance(SIGN_ALGO, BouncyCastleProvider.PROVIDER_NAME);
    verifier.initVerify(publicKey);
    verifier.update(inData);

    return verifier.verify(signature);
  }
}
