/*
 * Parses a DER-encoded certificate into an X509Certificate through the Bouncy Castle provider,
 * looked up by name, so SM2 certificates parse as well as RSA ones.
 */
package cn.com.ixvolio.util;

import java.io.ByteArrayInputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * SM2(及RSA)证书工具
 */
public class SM2CertUtil extends GMBaseUtil {

  /**
   * 由DER编码的证书构造X509Certificate
   *
   * @param certificate DER编码的证书
   * @throws CertificateException
   * @throws NoSuchProviderException
   */
  public static X509Certificate getX509Certificate(byte[] certificate)
      throws CertificateException, NoSuchProviderException {
    // The provider is named, so this throws NoSuchProviderException unless Bouncy Castle is
    // registered with java.security.Security.
    CertificateFactory factory = CertificateFactory.getInstance("X.509", BouncyCastleProvider.PROVIDER_NAME);
    // Bytes that cannot be parsed throw CertificateException. The cast holds because an X.509
    // factory returns X509Certificate instances.
    return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certificate));
  }
}
