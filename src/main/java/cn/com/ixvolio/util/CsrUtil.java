/*
 * Builds PKCS#10 certificate signing requests. The signature algorithm is chosen from the public
 * key's own encoding: the key is re-encoded as SubjectPublicKeyInfo, its algorithm OID and curve
 * parameter pick a signature name, and the request is signed with the private key through a fresh
 * BouncyCastle provider. The KeyPair overload only splits the pair and delegates.
 */
package cn.com.ixvolio.util;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.sec.SECObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * 组装证书申请文件
 *
 */
public class CsrUtil {

  /**
   * 通过证书申请者和密钥对生成证书申请
   * 
   * @param subject 证书申请者
   * @param keyPair 密钥对
   * @throws OperatorCreationException
   */
  public static PKCS10CertificationRequest generateCSR(X500Name subject, KeyPair keyPair)
      throws OperatorCreationException {
    return generateCSR(subject, keyPair.getPublic(), keyPair.getPrivate());
  }

  /**
   * 通过证书申请者和公私钥生成证书申请
   *
   * @param subject 证书申请者
   * @param pubKey 公钥
   * @param priKey 私钥
   * @throws OperatorCreationException
   */
  public static PKCS10CertificationRequest generateCSR(X500Name subject, PublicKey pubKey, PrivateKey priKey)
      throws OperatorCreationException {
    // The key's algorithm OID and parameters are read from its encoding rather than from
    // getAlgorithm(), so EC keys can be told apart by curve.
    SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(pubKey.getEncoded());
    String signAlgo = getSignAlgo(subjectPublicKeyInfo.getAlgorithm());

    PKCS10CertificationRequestBuilder csrBuilder = new JcaPKCS10CertificationRequestBuilder(subject, pubKey);

    ContentSigner signer =
        new JcaContentSignerBuilder(signAlgo).setProvider(new BouncyCastleProvider()).build(priKey);
    return csrBuilder.build(signer);
  }

  private static String getSignAlgo(AlgorithmIdentifier asymAlgo) {
    // Only three cases are accepted: an EC key on sm2p256v1 signs with SM3withSM2, an EC key on
    // secp256k1 with SHA1withECDSA, and any RSA key with SHA1withRSA. An EC key on another curve
    // falls through the RSA test and reaches the exception.
    if (asymAlgo.getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey)
        && asymAlgo.getParameters().equals(GMObjectIdentifiers.sm2p256v1)) {
      return "SM3withSM2";
    } else if (asymAlgo.getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey)
        && asymAlgo.getParameters().equals(SECObjectIdentifiers.secp256k1)) {
      return "SHA1withECDSA";
    } else if (asymAlgo.getAlgorithm().equals(PKCSObjectIdentifiers.rsaEncryption)) {
      return "SHA1withRSA";
    } else {
      throw new IllegalArgumentException("密钥算法不支持");
    }
  }
}
