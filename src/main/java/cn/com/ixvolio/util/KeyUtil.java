/*
 * Creates RSA, SM2 and secp256k1 key pairs, parses PKCS#8 private keys, and signs or verifies
 * data. Every call passes a new BouncyCastleProvider instance directly, so none depends on the
 * provider being registered globally. sign and verifySign route RSA keys to SHA1withRSA and every
 * other key to SM2Util after a cast to the BouncyCastle EC key classes.
 */
package cn.com.ixvolio.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;

/**
 * 公私钥生成工具
 */
public class KeyUtil {
  /**
   * 生成密钥对(支持RSA/SM2/ECC，RSA长度为2048)
   *
   * @param algo 算法
   * @throws NoSuchAlgorithmException
   * @throws InvalidAlgorithmParameterException
   */
  public static KeyPair generateKeyPair(String algo)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    // Uses 2048 bits, which only the RSA branch reads.
    return generateKeyPair(algo, 2048);
  }

  /**
   * 生成密钥对(支持RSA/SM2/ECC)
   *
   * @param algo 算法
   * @param keylen 长度(RSA支持，其他不支持)
   * @throws NoSuchAlgorithmException
   * @throws InvalidAlgorithmParameterException
   */
  public static KeyPair generateKeyPair(String algo, int keylen)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    SecureRandom random = new SecureRandom();

    KeyPairGenerator keyPairGenerator = null;
    // The algorithm name is matched case-insensitively. keylen is used only for RSA, since the EC
    // branches take their size from the named curve. Any other name throws
    // IllegalArgumentException.
    if ("RSA".equalsIgnoreCase(algo)) {
      keyPairGenerator = KeyPairGenerator.getInstance("RSA", new BouncyCastleProvider());
      keyPairGenerator.initialize(keylen, random);
    } else if ("SM2".equalsIgnoreCase(algo)) {
      // "SM2" is an EC key pair on the sm2p256v1 curve, while "ECC" below uses secp256k1. These
      // are the same two curves CsrUtil recognizes when choosing a signature algorithm.
      ECNamedCurveParameterSpec parameterSpec = ECNamedCurveTable.getParameterSpec("sm2p256v1");
      keyPairGenerator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
      keyPairGenerator.initialize(parameterSpec, random);
    } else if ("ECC".equalsIgnoreCase(algo)) {
      ECNamedCurveParameterSpec parameterSpec = ECNamedCurveTable.getParameterSpec("secp256k1");
      keyPairGenerator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
      keyPairGenerator.initialize(parameterSpec, random);
    } else {
      throw new IllegalArgumentException("算法不支持");
    }

    return keyPairGenerator.generateKeyPair();
  }

  /**
   * 将PKCS8格式的密钥转为PrivateKey
   *
   * @param pkcs8Key pkcs8格式的数据
   * @throws NoSuchAlgorithmException
   */
  public static PrivateKey convertPKCS8ToECPrivateKey(byte[] pkcs8Key)
      throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
    return convertPKCS8ToPrivateKey(pkcs8Key, "EC");
  }

  /**
   * 将PKCS8格式的密钥转为PrivateKey
   *
   * @param pkcs8Key pkcs8格式的数据
   * @throws NoSuchAlgorithmException
   * @throws NoSuchProviderException
   * @throws InvalidKeySpecException
   */
  public static PrivateKey convertPKCS8ToRSAPrivateKey(byte[] pkcs8Key)
      throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
    return convertPKCS8ToPrivateKey(pkcs8Key, "RSA");
  }

  /**
   * 将私钥由PKCS8格式转换为PrivateKey对象
   * 
   * @throws NoSuchAlgorithmException
   * @throws InvalidKeySpecException
   */
  private static PrivateKey convertPKCS8ToPrivateKey(byte[] pkcs8Key, String alg)
      throws NoSuchAlgorithmException, InvalidKeySpecException {
    // alg must match the key inside the PKCS#8 data. Otherwise generatePrivate throws
    // InvalidKeySpecException.
    PKCS8EncodedKeySpec peks = new PKCS8EncodedKeySpec(pkcs8Key);
    KeyFactory kf = KeyFactory.getInstance(alg, new BouncyCastleProvider());
    return kf.generatePrivate(peks);
  }

  /**
   * RSA加签
   * 
   * @param privateKey 私钥
   * @param inData 源数据
   * @throws Exception
   */
  public static byte[] RSASign(PrivateKey privateKey, byte[] inData) throws Exception {
    // SHA1withRSA hashes inData itself and applies PKCS#1 v1.5 padding.
    Signature signer = Signature.getInstance("SHA1WITHRSA", new BouncyCastleProvider());
    signer.initSign(privateKey);
    signer.update(inData);

    return signer.sign();
  }

  /**
   * RSA对SHA1摘要加签，结果与RSASign对原数据的签名相同
   *
   * @param privateKey 私钥
   * @param hash 源数据的SHA1摘要
   * @throws Exception
   */
  public static byte[] RSASignHash(PrivateKey privateKey, byte[] hash) throws Exception {
    Signature signer = Signature.getInstance("NONEWITHRSA", new BouncyCastleProvider());
    signer.initSign(privateKey);
    // NONEwithRSA signs the given bytes as they are, so this wraps the hash in the DER DigestInfo
    // (SHA-1 OID, NULL parameters) that SHA1withRSA builds internally. PKCS#1 v1.5 signing is
    // deterministic, so the result equals RSASign on the original data. hash is expected to be the
    // 20-byte SHA-1 digest.
    signer.update(new DigestInfo(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE), hash).getEncoded());

    return signer.sign();
  }

  /**
   * RSA验签
   * 
   * @param publicKey 公钥
   * @param inData 源数据
   * @param signature 签名
   * @throws Exception
   */
  public static boolean RSAVerifySign(PublicKey publicKey, byte[] inData, byte[] signature) throws Exception {
    Signature signer = Signature.getInstance("SHA1WITHRSA", new BouncyCastleProvider());
    signer.initVerify(publicKey);
    signer.update(inData);

    return signer.verify(signature);
  }

  /**
   * 签名
   *
   * @param privateKey 私钥
   * @param inData 待签名数据
   * @throws Exception
   */
  public static byte[] sign(PrivateKey privateKey, byte[] inData) throws Exception {
    // Any key whose algorithm is not "RSA" is cast to BCECPrivateKey, so an EC key from another
    // provider throws ClassCastException here.
    if (privateKey.getAlgorithm().equalsIgnoreCase("RSA")) {
      return RSASign(privateKey, inData);
    } else {
      return SM2Util.sign((BCECPrivateKey) privateKey, inData);
    }
  }

  /**
   * 验证签名
   * 
   * @param publicKey 公钥
   * @param inData 源签名数据
   * @param signature 签名
   * @throws Exception
   */
  public static boolean verifySign(PublicKey publicKey, byte[] inData, byte[] signature) throws Exception {
    // This uses the same dispatch as sign, with a cast to BCECPublicKey for non-RSA keys.
    if (publicKey.getAlgorithm().equalsIgnoreCase("RSA")) {
      return RSAVerifySign(publicKey, inData, signature);
    } else {
      return SM2Util.verify((BCECPublicKey) publicKey, inData, signature);
    }
  }
}
