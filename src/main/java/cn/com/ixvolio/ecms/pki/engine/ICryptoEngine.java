/*
 * Contract for engines that generate key pairs, build PKCS#10 requests and sign raw bytes.
 * SM2_ALGO and RSA_ALGO are the algorithm names implementations compare against, and getType
 * labels the engine.
 */
package cn.com.ixvolio.ecms.pki.engine;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.SignatureException;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

public interface ICryptoEngine {
    public static final String SM2_ALGO = "SM2";
    public static final String RSA_ALGO = "RSA";

    public EngineKeyPair generateKeyPair(String algorithm, int keySize) throws GeneralSecurityException;

    public PKCS10CertificationRequest generatePKCS10(X500Name x500Subject) throws SignatureException, InvalidKeyException;

    byte[] sign(byte[] data) throws SignatureException;

    String getType();
}
