/*
 * Implements ICryptoEngine with fixed results. generateKeyPair and generatePKCS10 return null,
 * sign returns an empty byte array for any input, and getType returns an empty string, so a caller
 * gets no key, request or signature from it.
 */
package cn.com.ixvolio.ecms.pki.engine;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.SignatureException;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

public class HardwareCryptoEngine implements ICryptoEngine {
    @Override
    public EngineKeyPair generateKeyPair(String algorithm, int keySize) throws GeneralSecurityException {
        return null;
    }

    @Override
    public PKCS10CertificationRequest generatePKCS10(X500Name x500Subject) throws SignatureException, InvalidKeyException {
        return null;
    }

    @Override
    public byte[] sign(byte[] data) throws SignatureException {
        return new byte[0];
    }

    @Override
    public String getType() {
        return "";
    }
}
