/*
 * Collects the settings for a certificate authority: the CA certificate, an issue mode, PCS data
 * for a key held on a cryptographic device, the digest algorithm and the unira
 * authentication-service fields. validateParameters checks a different set of fields for each
 * issueMode. Mode 1 needs the certificate, a well-formed PCS URL and a key id, and mode 2 needs a
 * local CA certificate id. Any other mode passes with no checks.
 */
package cn.com.ixvolio.ecms.web.form;

import cn.com.ixvolio.ecms.exception.BadFormParameterException;

import org.apache.commons.validator.routines.UrlValidator;
import org.springframework.util.StringUtils;

public class CAForm extends BaseForm {

    private String localCACertificateId;//本地CA证书ID
    /**
     * Primitive int, so an unsubmitted value binds as 0, which matches neither checked branch of
     * validateParameters.
     */
    private int issueMode;           //发证模式
    private String certificate;      //CA证书的Base64值
    private String aliasName;        //CA的名称
    private String pcsUrl;           //PCS服务地址，ECMS服务根据此地址访问PCS
    private String pcsKeyID;         //导入到PCS密码机上的CA证书用私钥的KeyID
    private String pcsKeyPin;        //导入到PCS密码机上的CA证书用私钥保护密码
    private String digestAlgorithm;  //进行PKCS7签名值运算时使用的摘要算法名称
    private String uniraUrl;         //认证服务地址
    private String uniraIdentityCertificate;    //ECMS服务进行身份验证时所使用的SSL证书
    private String uniraIdentityPrivateKey;     //用于身份验证的证书私钥
    private String uniraTemplateID;             //申请证书时使用的模板ID

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public int getIssueMode() {
        return issueMode;
    }

    public void setIssueMode(int issueMode) {
        this.issueMode = issueMode;
    }

    public String getPcsUrl() {
        return pcsUrl;
    }

    public void setPcsUrl(String pcsUrl) {
        if (pcsUrl != null) {
            this.pcsUrl = pcsUrl.toLowerCase();
        }
    }

    public String getPcsKeyID() {
        return pcsKeyID;
    }

    public void setPcsKeyID(String pcsKeyID) {
        this.pcsKeyID = pcsKeyID;
    }

    public String getPcsKeyPin() {
        return pcsKeyPin;
    }

    public void setPcsKeyPin(String pcsKeyPin) {
        this.pcsKeyPin = pcsKeyPin;
    }

    public String getUniraUrl() {
        return uniraUrl;
    }

    public void setUniraUrl(String uniraUrl) {
        this.uniraUrl = uniraUrl;
    }

    public String getUniraIdentityCertificate() {
        return uniraIdentityCertificate;
    }

    public void setUniraIdentityCertificate(String uniraIdentityCertificate) {
        this.uniraIdentityCertificate = uniraIdentityCertificate;
    }

    public String getUniraIdentityPrivateKey() {
        return uniraIdentityPrivateKey;
    }

    public void setUniraIdentityPrivateKey(String uniraIdentityPrivateKey) {
        this.uniraIdentityPrivateKey = uniraIdentityPrivateKey;
    }

    public String getUniraTemplateID() {
        return uniraTemplateID;
    }

    public void setUniraTemplateID(String uniraTemplateID) {
        this.uniraTemplateID = uniraTemplateID;
    }

    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public void setDigestAlgorithm(String digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    public String getLocalCACertificateId() {
        return localCACertificateId;
    }

    public void setLocalCACertificateId(String localCACertificateId) {
        this.localCACertificateId = localCACertificateId;
    }

    public CAForm() {
    }

    @Override
    public void validateParameters() throws BadFormParameterException {
        // In mode 1 pcsKeyPin is not required, and the unira fields are not checked in any mode.
        if (issueMode == 1) {
            if (StringUtils.isEmpty(certificate))
                throw new BadFormParameterException("证书Base64值不能为空");
            // The emptiness check comes first, so a blank URL gets the "cannot be empty" message
            // instead of the format error.
            if (StringUtils.isEmpty(pcsUrl))
                throw new BadFormParameterException("PCS服务地址不能为空");
            // The shared default UrlValidator accepts only the http, https and ftp schemes, so an
            // address such as "host:8080/pcs" fails here.
            if (!UrlValidator.getInstance().isValid(pcsUrl)) {
                throw new BadFormParameterException("PCS服务地址格式错误！");
            }
            if (StringUtils.isEmpty(pcsKeyID))
                throw new BadFormParameterException("PCS 密钥ID不能为空");
        }

        if (issueMode == 2) {
            if (StringUtils.isEmpty(localCACertificateId))
                throw new BadFormParameterException("本地CA证书不能为空！");
        }
    }
}
