/*
 * Issues certificates and stores each one, together with an optional encrypted private key,
 * through the certificate mapper. There are two issuing paths. issueCertificate signs a CSR
 * locally with ECMSCA and a supplied ContentSigner, while issueUniraCertificate submits the CSR to
 * a remote UniRA RA service. buildContentSigner turns a CA record into that signer: it picks the
 * signature and digest algorithms from the CA key algorithm and the configured digest, then backs
 * the signer with either a remote PCS key or a local CA private key. generateKeyPair supplies
 * RSA-2048 or SM2 key pairs.
 */
package cn.com.ixvolio.ecms.service;

import cn.com.ixvolio.ecms.ca.CertificateIssueException;
import cn.com.ixvolio.ecms.ca.ECMSCA;
import cn.com.ixvolio.ecms.ca.operator.ContentSignerFactory;
import cn.com.ixvolio.ecms.mybatis.mapper.CertificateMapper;
import cn.com.ixvolio.ecms.mybatis.mapper.LocalCAMapper;
import cn.com.ixvolio.ecms.mybatis.model.CAModel;
import cn.com.ixvolio.ecms.mybatis.model.CertificateModel;
import cn.com.ixvolio.ecms.mybatis.model.LocalCAModel;
import cn.com.ixvolio.ecms.mybatis.model.SubjectAndExtensionModel;
import cn.com.ixvolio.ecms.mybatis.model.inner.ECMSModel;
import cn.com.ixvolio.ecms.mybatis.model.inner.PCSModel;
import cn.com.ixvolio.jcee.common.impl.key.KeyPairGenerator;
import cn.com.ixvolio.jcee.common.impl.security.SM2BCKeyPair;
import cn.com.ixvolio.jcee.common.impl.security.SM2BCKeyPairGenerator;
import cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter;
import cn.com.ixvolio.jcee.common.impl.utils.CertificateUtil;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraClientOnlineClient;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraClientOnlineRA;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraResponseCrt;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraResponseEntity;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraResponseRA;
import cn.com.ixvolio.util.KeyUtil;
import cn.com.ixvolio.util.SM2CertUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syan.netonej.http.client.PCSClient;

import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.encoders.Base64;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CertificateIssueAndSignService extends BaseService {

    private Logger logger = Logger.getLogger(CertificateIssueAndSignService.class);

    private final String SM2_ALGO = "SM2";
    /**
     * Compared case-insensitively in generateKeyPair and against the local CA certificate, but
     * case-sensitively against the CA record's algo in buildContentSigner.
     */
    private final String RSA_ALGO = "RSA";
    private final String SM3_ALGO = "SM3";

    @Autowired
    private CertificateMapper certificateMapper;

    @Autowired
    private LocalCAMapper localCAMapper;

    private final String TAG = "[issueAndSign]";

    /**
     * ECMS CA 模式,签发公钥证书
     *
     * @param csr                证书签名请求
     * @param privateKey         私钥
     */
    public CertificateModel issueCertificate(int purpose, Integer appID, Integer caID, byte[] csr, List<Extension> extension, Integer validity, Integer keyUsage, PrivateKey privateKey, String issuerCertificate, ContentSigner contentSigner) throws CertificateIssueException {
        // ECMSCA must be initialized with the issuer certificate and signer before issue is
        // called. The insert is the last step, so a failure anywhere earlier stores nothing. Every
        // exception is logged and rethrown as CertificateIssueException with its message.
        try {
            ECMSCA ecmsCA = new ECMSCA();
            ecmsCA.initCACertificate(issuerCertificate, contentSigner);
            X509Certificate x509Certificate = ecmsCA.issue(csr, extension, validity, keyUsage);
            CertificateModel cm = new CertificateModel();
            cm.setStatus(1);
            cm.setPurpose(purpose);
            cm.setSubject(x509Certificate.getSubjectDN().toString());
            cm.setExtension(buildExtension(extension));
            cm.setIssuer(x509Certificate.getIssuerDN().toString());
            cm.setAlgo(x509Certificate.getPublicKey().getAlgorithm());
            // The serial is stored as lowercase hex without leading zeros, for example serial 255
            // becomes "ff".
            cm.setSerialNumber(x509Certificate.getSerialNumber().toString(16));
            cm.setFingerprint(CertificateUtil.getSHA1FingerPrint(x509Certificate));
            cm.setCertificate(CertificateConverter.toBase64String(x509Certificate));
            // A private key is stored only when the caller passes one, and its deadline is the
            // certificate's notAfter time.
            if (null != privateKey) {
                String b64PrivateKey = encryptPrivateKey(privateKey.getEncoded());
                cm.setPrivateKey(b64PrivateKey);
                cm.setPrivateKeyDeadline(new Timestamp(x509Certificate.getNotAfter().getTime()));
            }
            cm.setAppID(appID);
            cm.setCaID(caID);
            certificateMapper.insertNewCertificate(cm);
            return cm;
        } catch (Exception e) {
            logger.error(TAG + "签发证书异常，原因：" + e.getMessage(), e);
            throw new CertificateIssueException("签发证书失败！详细信息：" + e.getMessage());
        }
    }

    /**
     * unira RA,签发公钥证书
     *
     * @param csr                证书签名请求
     * @param subjects           签发参数
     * @param privateKey         私钥
     * @param url                unira ra服务 URL
     * @param identityCert       unira ra服务 操作员证书
     * @param identityPrivateKey unira ra服务 操作员私钥(加密存储的)
     * @param raID               unira ra 服务所使用的ra id
     */
    public CertificateModel issueUniraCertificate(int purpose, Integer appID, Integer caID, byte[] csr, List<SubjectAndExtensionModel> subjects, PrivateKey privateKey, String url, String identityCert, String identityPrivateKey, String raID) throws CertificateIssueException {
        // The encrypted operator key is decrypted first, and both SDK clients are built from it.
        // The RA is fetched by raID so that the subject values can be matched to its entity names.
        // Its ID, together with the CSR in Base64 and the fixed literal arguments, is then sent to
        // sce. The returned signing certificate is stored like a locally issued one.
        try {
            logger.info(TAG + "unira签发证书开始");
            String operatorKey = decryptSecret(identityPrivateKey);
            UniraClientOnlineClient uniraClientOnlineClient = new UniraClientOnlineClient(url, identityCert, operatorKey);
            UniraClientOnlineRA uniraClientOnlineRA = new UniraClientOnlineRA(url, identityCert, operatorKey);
            logger.info(TAG + "unira签发证书开始uniraClientOnlineRA.get");
            UniraResponseRA uniraResponseRA = uniraClientOnlineRA.get(raID);
            List<Map> clientMap = generateClient(uniraResponseRA, subjects);
            logger.info(TAG + "unira签发证书开始uniraClientOnlineClient.sce");
            UniraResponseCrt uniraResponseCrt = uniraClientOnlineClient.sce(uniraResponseRA.getId(), clientMap, "csp", "1d", Base64.toBase64String(csr), false);
            // Only the first error message is appended to the failure text; when the list is null
            // the message carries no detail.
            if (uniraResponseCrt.isFailed()) {
                List<String> err = uniraResponseCrt.getErrorMessages();
                String errMsg = "";
                if (err != null) {
                    errMsg = err.get(0);
                }
                logger.error(TAG + "签发证书异常，原因：unria签发证书失败" + errMsg);
                throw new CertificateIssueException("unria模式签发证书失败！详细信息：unria签发证书失败" + errMsg);
            }
            String signCertificate = uniraResponseCrt.getSigCertificate();
            X509Certificate x509Certificate = SM2CertUtil.getX509Certificate(Base64.decode(signCertificate));
            CertificateModel cm = new CertificateModel();
            cm.setStatus(1);
            cm.setPurpose(purpose);
            cm.setSubject(x509Certificate.getSubjectDN().toString());
            // Remote issuance stores an empty string for extensions, whereas buildExtension yields
            // null when there are none.
            cm.setExtension("");
            cm.setIssuer(x509Certificate.getIssuerDN().toString());
            cm.setAlgo(x509Certificate.getPublicKey().getAlgorithm());
            cm.setSerialNumber(x509Certificate.getSerialNumber().toString(16));
            cm.setFingerprint(CertificateUtil.getSHA1FingerPrint(x509Certificate));
            cm.setCertificate(CertificateConverter.toBase64String(x509Certificate));
            if (null != privateKey) {
                String b64PrivateKey = encryptPrivateKey(privateKey.getEncoded());
                cm.setPrivateKey(b64PrivateKey);
                cm.setPrivateKeyDeadline(new Timestamp(x509Certificate.getNotAfter().getTime()));
            }
            cm.setAppID(appID);
            cm.setCaID(caID);
            certificateMapper.insertNewCertificate(cm);
            return cm;
        } catch (Exception e) {
            logger.error(TAG + "unria模式签发证书异常，原因：" + e.getMessage(), e);
            throw new CertificateIssueException("unria模式签发证书失败！详细信息：" + e.getMessage());
        }
    }

    /**
     * Only "RSA", in any case, produces an RSA key pair of 2048 bits; every other value, including
     * null, produces an SM2 pair. An IOException from the SM2 generator is turned into an
     * OperatorCreationException naming the algorithm.
     */
    public KeyPair generateKeyPair(String algo) throws OperatorCreationException {
        KeyPair keyPair = null;
        if (RSA_ALGO.equalsIgnoreCase(algo)) {
            keyPair = KeyPairGenerator.generateRSAKeyPair(2048);
        } else {
            SM2BCKeyPair sm2BCKeyPair = null;
            try {
                sm2BCKeyPair = SM2BCKeyPairGenerator.generateKeyPair();
            } catch (IOException e) {
                logger.error(TAG + " generate key pair error:" + e.getMessage(), e);
                throw new OperatorCreationException("生成密钥对失败，算法：" + algo);
            }
            keyPair = new KeyPair(sm2BCKeyPair.getBCECPublicKey(), sm2BCKeyPair.getBCECPrivateKey());
        }
        return keyPair;
    }

    /**
     * 构造content signer
     * 支持模式  1 PCS模式(rsa|sm2)   2、ECMS模式(rsa|sm2)
     */
    public ContentSigner buildContentSigner(CAModel cm) throws Exception {
        // Accepted combinations are RSA with exactly "sha1" or "sha256", and any other algorithm
        // with "SM3" in any case; anything else throws. Issue mode 1 builds a PCS-backed signer,
        // mode 2 builds one from a local CA key, and any other mode returns null.
        ContentSigner contentSigner = null;
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String digestAlgorithm = cm.getDigestAlgorithm();
        AlgorithmIdentifier sigAlgoID, digestAlgoID;
        // This match is exact, so a CA record whose algo is "rsa" in lower case falls into the
        // SM2/SM3 branch.
        if (RSA_ALGO.equals(cm.getAlgo())) {
            if ("sha1".equals(digestAlgorithm)) {
                sigAlgoID = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA1withRSA");
                digestAlgoID = new DefaultDigestAlgorithmIdentifierFinder().find("SHA1");
            } else if ("sha256".equals(digestAlgorithm)) {
                sigAlgoID = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA256withRSA");
                digestAlgoID = new DefaultDigestAlgorithmIdentifierFinder().find("SHA256");
            } else {
                logger.error(TAG + " rsa do not support digest algorithm:" + digestAlgorithm);
                throw new OperatorCreationException("CA 服务设置错误，RSA证书不支持" + digestAlgorithm + " 算法");
            }
        } else {
            if ("SM3".equalsIgnoreCase(digestAlgorithm)) {
                sigAlgoID = new DefaultSignatureAlgorithmIdentifierFinder().find("SM3withSM2");
                digestAlgoID = new DefaultDigestAlgorithmIdentifierFinder().find("SM3");
            } else {
                logger.error("sm2 do not support digest algorithm:" + digestAlgorithm);
                throw new OperatorCreationException("CA 服务设置错误，SM2证书不支持" + digestAlgorithm + " 算法");
            }
        }
        if (1 == cm.getIssueMode()) {
            PCSModel pcs = gson.fromJson(cm.getParameter(), PCSModel.class);
            String pcsServiceUrl = pcs.getServiceUrl();
            String pcsService[] = getUrlAndPort(pcsServiceUrl);
            String url = pcsService[0];
            String port = pcsService[1];
            String keyID = pcs.getKeyID();
            // The PIN is kept encrypted in the parameter JSON by CAService.buildCAModel and is
            // decrypted only here, just before the PCS client uses it.
            String accessPin = decryptSecret(pcs.getKeyPin());
            PCSClient pcsClient = new PCSClient(url, port);
            ContentSignerFactory signerFactory = new ContentSignerFactory(sigAlgoID, digestAlgoID);
            contentSigner = signerFactory.buildPCSContentSigner(pcsClient, keyID, accessPin);
        } else if (2 == cm.getIssueMode()) {
            ECMSModel em = gson.fromJson(cm.getParameter(), ECMSModel.class);
            // The local CA row is found by the ID stored in the ECMS parameter. Its PKCS#8 private
            // key is decrypted to Base64 and then parsed as RSA or EC, depending on the public key
            // algorithm of that CA's own certificate.
            LocalCAModel lcm = localCAMapper.selectLocalCA(em.getLocalCAId());
            String b64PrivateKey = decryptPrivateKey(lcm.getPrivateKey());
            String b64Certificate = lcm.getCertificate();
            X509Certificate issCert = SM2CertUtil.getX509Certificate(Base64.decode(b64Certificate));
            PrivateKey issuerPrivateKey = null;
            if (issCert.getPublicKey().getAlgorithm().equalsIgnoreCase(RSA_ALGO)) {
                issuerPrivateKey = KeyUtil.convertPKCS8ToRSAPrivateKey(Base64.decode(b64PrivateKey));
            } else {
                issuerPrivateKey = KeyUtil.convertPKCS8ToECPrivateKey(Base64.decode(b64PrivateKey));
            }
            ContentSignerFactory signerFactory = new ContentSignerFactory(sigAlgoID, digestAlgoID);
            contentSigner = signerFactory.buildContentSigner(issuerPrivateKey);
        }
        return contentSigner;
    }

    public byte[] sign(byte[] data, PrivateKey privateKey) throws Exception {
        return KeyUtil.sign(privateKey, data);
    }

    // strips the scheme and splits the rest into host and port
    private String[] getUrlAndPort(String url) {
        String https = "https://";
        String http = "http://";
        int index = url.indexOf(https);
        if (-1 == index) {
            url = url.substring(https.length() - 1);
        } else {
            url = url.substring(https.length());
        }
        return url.split(":");
    }

    /**
     * Returns null for a null or empty list; otherwise it builds "oid=value" pairs joined by
     * commas. Each value is the raw extension octets turned into a String with the platform
     * default charset. The trailing comma is removed, so two extensions give "oidA=x,oidB=y".
     */
    private String buildExtension(List<Extension> extensions) {
        if (extensions == null || extensions.size() == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (Extension ext : extensions) {
            builder.append(ext.getExtnId().getId()).append("=")
                    .append(new String(ext.getExtnValue().getOctets()))
                    .append(",");
        }
        String extension = builder.toString();
        extension = extension.substring(0, extension.length() - 1);
        return extension;
    }

    /**
     * For each subject, every RA entity whose short name equals the subject's sname adds one map
     * holding the entity's full name and the subject's value. Subjects with no match are dropped,
     * and several matches add several maps, in the order of the subjects.
     */
    private List<Map> generateClient(UniraResponseRA urRA, List<SubjectAndExtensionModel> subjects) {
        List<Map> enList = new ArrayList<>();
        for (SubjectAndExtensionModel subject : subjects) {
            String shortNameOfName = subject.getSname();
            List<UniraResponseEntity> entitySet = urRA.getEntitySet();
            for (UniraResponseEntity en : entitySet) {
                String shortName = en.getShortName();
                if (shortName != null && shortName.equals(shortNameOfName)) {
                    Map entity = new HashMap();
                    entity.put("name", en.getName());
                    entity.put("value", subject.getValue());
                    enList.add(entity);
                }
            }
        }
        return enList;
    }
}
