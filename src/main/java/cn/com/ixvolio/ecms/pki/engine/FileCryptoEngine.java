/*
 * Software ICryptoEngine with two modes, chosen by constructor. The no-argument form starts empty:
 * generateKeyPair must run first and store an SM2 or RSA pair on the instance, which
 * generatePKCS10 and sign then use. The two-argument form loads a certificate and private key, and
 * sign then uses those, picking the signature algorithm from the certificate's public key. Each
 * generateKeyPair call replaces the stored pair.
 */
package cn.com.ixvolio.ecms.pki.engine;

import cn.com.ixvolio.jcee.common.impl.SparkSignature;
import cn.com.ixvolio.jcee.common.impl.pkcs10.PKCS10CertificateRequestBuilder;
import cn.com.ixvolio.jcee.common.impl.security.SM2BCKeyPair;
import cn.com.ixvolio.jcee.common.impl.security.SM2BCKeyPairGenerator;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.X509Certificate;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.jce.interfaces.ECPublicKey;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

public class FileCryptoEngine implements ICryptoEngine {

    /**
     * Stays null until generateKeyPair succeeds.
     */
    private KeyPair keyPair    = null;
    /**
     * Set to true only by the two-argument constructor. While it is true, sign ignores keyPair
     * even if generateKeyPair has also run.
     */
    private boolean loadCertificateAndKey=false;
    private X509Certificate x509Certificate;
    private PrivateKey         privateKey;

    public FileCryptoEngine() {
    }

    public FileCryptoEngine(X509Certificate certificate,PrivateKey privateKey) {
        loadCertificateAndKey = true;
        this.x509Certificate=certificate;
        this.privateKey = privateKey;
    }

    @Override
    public EngineKeyPair generateKeyPair(String algorithm, int keySize) throws GeneralSecurityException {
        EngineKeyPair engineKeyPair = new EngineKeyPair();
        engineKeyPair.setEngineType(getType());
        // toUpperCase makes matching case-insensitive, so "sm2" or "Rsa" are accepted. A null
        // algorithm throws NullPointerException, and keySize is used only for RSA.
        if (SM2_ALGO.equals(algorithm.toUpperCase())) {
            try {
                SM2BCKeyPair sm2BCKeyPair = SM2BCKeyPairGenerator.generateKeyPair();
                // Wraps the generated EC keys in a standard KeyPair so that sign can handle SM2
                // and RSA alike.
                keyPair = new KeyPair(sm2BCKeyPair.getBCECPublicKey(), sm2BCKeyPair.getBCECPrivateKey());
                engineKeyPair.setKeyPair(keyPair);
            } catch (IOException e) {
                throw new GeneralSecurityException("generate sm2 keypair failed, " + e.getMessage(), e);
            }

        } else if (RSA_ALGO.equals(algorithm.toUpperCase())) {
            try {
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(RSA_ALGO);
                keyPairGenerator.initialize(keySize, new SecureRandom());
                keyPair = keyPairGenerator.generateKeyPair();
                engineKeyPair.setKeyPair(keyPair);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } else {
            throw new GeneralSecurityException("no such algorithm:" + algorithm);
        }
        return engineKeyPair;
    }

    @Override
    public PKCS10CertificationRequest generatePKCS10(X500Name x500Subject) throws SignatureException, InvalidKeyException {
        // Needs a generated pair. A certificate and key loaded through the two-argument
        // constructor are not used here, so that mode alone cannot build a request.
        if (keyPair == null)
            throw new InvalidKeyException("请先生成密钥对！");
        return PKCS10CertificateRequestBuilder.buildPKCS10CertificationRequest(x500Subject, keyPair.getPublic(), keyPair.getPrivate());
    }


    @Override
    public byte[] sign(byte[] data) throws SignatureException {
        // Throws an unchecked RuntimeException when neither a generated pair nor a loaded
        // certificate and key is present.
        if (null == keyPair&&!loadCertificateAndKey) {
            throw new RuntimeException("no keypair initialized");
        }
        if(loadCertificateAndKey){
            // The certificate key's algorithm name is compared exactly: "RSA" selects SHA1withRSA,
            // while any other name, such as "EC" or "SM2", selects ECDSASM2withSM3.
            String publicKeyAlgorithm = x509Certificate.getPublicKey().getAlgorithm();
            try{
                SparkSignature sparkSignature;
                if(RSA_ALGO.equals(publicKeyAlgorithm)){
                    sparkSignature = SparkSignature.getInstance("SHA1withRSA");
                }else{
                    sparkSignature = SparkSignature.getInstance("ECDSASM2withSM3");
                }
                // initUserID runs with a null ID only when the name equals SM2 ignoring case, so a
                // certificate key named "EC" signs with SM3/SM2 without that step.
                if (SM2_ALGO.equalsIgnoreCase(publicKeyAlgorithm)) {
                    sparkSignature.initUserID(null, (ECPublicKey) x509Certificate.getPublicKey());
                }
                sparkSignature.initSign(privateKey);
               sparkSignature.update(data);
                return sparkSignature.sign();
            }catch (Exception ex){
                // Any exception in the block is rethrown as a SignatureException that carries the
                // original message.
                throw new SignatureException("签名失败！原因:"+ex.getMessage());
            }
        }else{
            // Unlike the certificate branch, the generated key's algorithm name is upper-cased
            // first, so RSA and SM2 selection here is case-insensitive.
            String publicKeyAlgorithm = keyPair.getPublic().getAlgorithm().toUpperCase();


            try {
                SparkSignature sparkSignature;
                if (RSA_ALGO.equals(publicKeyAlgorithm)) {
                    sparkSignature = SparkSignature.getInstance("SHA1withRSA");
                } else {
                    sparkSignature = SparkSignature.getInstance("ECDSASM2withSM3");
                }
                if (SM2_ALGO.equalsIgnoreCase(publicKeyAlgorithm)) {
                    sparkSignature.initUserID(null, (ECPublicKey) keyPair.getPublic());
                }
                sparkSignature.initSign(keyPair.getPrivate());
                sparkSignature.update(data);
                return sparkSignature.sign();
            } catch (Exception ex) {
                throw new SignatureException("签名失败！原因:" + ex.getMessage());
            }
        }

    }

    @Override
    public String getType() {
        // This label is copied into every EngineKeyPair that the engine returns.
        return "file";
    }


}
