/*
 * Record of a seal server certificate: alias, subject, issuer, key algorithm, base64 certificate
 * and stamp, fingerprint, sign mode, digest algorithm and a raw parameter string, on top of the ID
 * and status kept by BaseModel. toVO copies these into a SealServerCertificateVO. When the sign
 * mode is 1, it also unpacks the parameter JSON into the VO's PCS URL, key ID and PIN.
 */
package cn.com.ixvolio.ecms.mybatis.model.seal;

import cn.com.ixvolio.ecms.mybatis.model.BaseModel;
import cn.com.ixvolio.ecms.mybatis.model.inner.PCSModel;
import cn.com.ixvolio.ecms.web.vo.seal.SealServerCertificateVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SealServerCertificateModel extends BaseModel {

    private String aliasName;
    private String subject;
    private String issuer;
    private String algo; // 密钥算法
    /** the base64's for cert. */
    private String certificate;
    private String fingerprint;

    /** the base64's for seal Stamp. */
    private String stamp;

    /**
     * 签名类型
     */
    private int signMode;
    private String digestAlgorithm;  // 摘要算法
    /**
     * Raw JSON text. Only toVO reads it, and only as a PCSModel when signMode is 1, so its
     * expected shape depends on the mode.
     */
    private String parameter;

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public int getSignMode() {
        return signMode;
    }

    public void setSignMode(int signMode) {
        this.signMode = signMode;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getAlgo() {
        return algo;
    }

    public void setAlgo(String algo) {
        this.algo = algo;
    }

    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public void setDigestAlgorithm(String digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    /**
     * ID and status come from BaseModel getters and every other field is copied directly, so a
     * field added to this class reaches the VO only if it is also copied here.
     */
    public SealServerCertificateVO toVO () {
        SealServerCertificateVO cv = new SealServerCertificateVO();
        cv.setID(this.getID());
        cv.setAliasName(aliasName);
        cv.setStatus(this.getStatus());
        cv.setSubject(subject);
        cv.setIssuer(issuer);
        cv.setCertificate(certificate);
        cv.setAlgo(algo);
        cv.setStamp(stamp);
        cv.setFingerprint(fingerprint);
        cv.setSignMode(signMode);
        cv.setDigestAlgorithm(digestAlgorithm);
        // A null parameter, or any signMode other than 1, leaves the VO's PCS URL, key ID and PIN
        // unset.
        if (parameter != null) {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            if (signMode == 1) {
                // Gson matches keys to PCSModel field names, e.g.
                // {"serviceUrl":"u","keyID":"k1","keyPin":"p"}. Absent keys stay null, and
                // malformed JSON throws a JsonSyntaxException out of toVO.
                PCSModel pm = gson.fromJson(parameter, PCSModel.class);
                cv.setPcsUrl(pm.getServiceUrl());
                cv.setPcsKeyID(pm.getKeyID());
                cv.setPcsKeyPin(pm.getKeyPin());
            }
        }
        return cv;
    }
}
