/*
 * Holds the optional TSA and OCSP service addresses used for sealing, and checks that each address
 * supplied is a valid URL.
 */
package cn.com.ixvolio.ecms.web.form;

import cn.com.ixvolio.ecms.exception.BadFormParameterException;

import org.apache.commons.validator.routines.UrlValidator;
import org.springframework.util.StringUtils;

public class SealParametersForm extends BaseForm{
    private String tsaUrl;              //TSA服务地址
    private String ocspUrl;             //OCSP服务地址

    public String getTsaUrl() {
        return tsaUrl;
    }

    public void setTsaUrl(String tsaUrl) {
        this.tsaUrl = tsaUrl;
    }

    public String getOcspUrl() {
        return ocspUrl;
    }

    public void setOcspUrl(String ocspUrl) {
        this.ocspUrl = ocspUrl;
    }

    @Override
    public void validateParameters() throws BadFormParameterException {
        // Null or blank addresses skip the check, so either service can be left unset. A non-empty
        // value must pass UrlValidator's default http, https and ftp schemes, so "tsa.local/ts"
        // fails for lack of a scheme.
        if (!StringUtils.isEmpty(tsaUrl)) {
            if (!new UrlValidator().isValid(tsaUrl)) {
                throw new BadFormParameterException("TSA URL 非有效的URL！");
            }
        }

        if (!StringUtils.isEmpty(ocspUrl)) {
            if (!new UrlValidator().isValid(ocspUrl)) {
                throw new BadFormParameterException("OCSP URL 非有效的URL！");
            }
        }
    }
}
