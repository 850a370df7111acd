/*
 * Checks the signatures embedded in a Base64-encoded PDF for an application that has sealing
 * enabled. verifyPdf reads the app model from the caller's map and refuses apps whose enableSeal
 * flag is not 1. It then decodes the PDF, loads it through iText's SM2 signature utilities and
 * verifies each named signature in turn. Load and cryptographic failures are logged and rethrown
 * as SealVerifyException, while a disabled seal feature or an unsigned file raises
 * SealServiceException.
 */
package cn.com.ixvolio.ecms.service.seal;

import cn.com.ixvolio.ecms.exception.SealServiceException;
import cn.com.ixvolio.ecms.exception.SealVerifyException;
import cn.com.ixvolio.ecms.mybatis.model.AppModel;
import cn.com.ixvolio.ecms.mybatis.model.AppParameterModel;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.signatures.SM2PdfPKCS7;
import com.itextpdf.signatures.SM2SignatureUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.spongycastle.util.encoders.Base64;
import org.springframework.stereotype.Service;

@Service
public class SealVerifyService {
    private Logger   logger   = Logger.getLogger(SealVerifyService.class);

    /*
     *   验证包含签章信息的PDF文件
     *   pdf参数是Base64编码的PDF
     */
    public void verifyPdf(String b64SignedPdf, Map<String, Object> templateAndAppMap) throws SealServiceException, SealVerifyException {
        //从templateAndAppMap中获取app的基本信息
        AppModel appModel = (AppModel) templateAndAppMap.get("app");
        AppParameterModel apm = appModel.getParameter();
        // Any value other than 1, for example 0, rejects the call before any PDF bytes are
        // decoded.
        if (1 != apm.getEnableSeal()) {
            throw new SealServiceException("非法操作，该应用未启用签章功能！");
        }

        //验证签章，只是验证签章本身，不涉及证书有效性等校验
        byte[] signedPdf = Base64.decode(b64SignedPdf);
        InputStream inputStream = null;
        PdfReader pdfReader = null;

        try {
            inputStream = new ByteArrayInputStream(signedPdf);
            pdfReader = new PdfReader(inputStream);
            PdfDocument document = new PdfDocument(pdfReader);

            SM2SignatureUtil su = new SM2SignatureUtil(document);
            List<String> signatureNames = su.getSignatureNames();
            // An unsigned PDF is reported as a service error rather than a verification failure,
            // so callers can tell "nothing to verify" apart from "a signature is bad".
            if (signatureNames == null || signatureNames.size() == 0) {
                logger.debug("[verifyPdf] no pdf signatures found.");
                throw new SealServiceException("该PDF文件没有任何签章信息！");
            }

            // verify every signature in the document
            for (String sn : signatureNames) {
                SM2PdfPKCS7 p7 = su.verifySignature(sn);
                if (!p7.verify()) {
                    logger.error("[verifyPdf] 该PDF文件签名验证失败:" + sn + " 签名未通过验证！");
                    throw new SealVerifyException("该PDF文件签名验证失败，" + sn + " 签名未通过验证！");
                }
                logger.debug("[verifyPdf] signature: " + sn + " by: "
                        + p7.getSigningCertificate().getSubjectDN().getName() + " verify OK.");
            }
            logger.debug("[verifyPdf] verify pdf successfully.");
        } catch (IOException ie) {
            logger.error("[verifyPdf] 该PDF文件加载异常:" + ie.getMessage(), ie);
            throw new SealVerifyException("该PDF文件加载异常，请确定文件格式是否正确");
        } catch (GeneralSecurityException ge) {
            logger.error("[verifyPdf] 该PDF文件签名验证失败:" + ge.getMessage(), ge);
            throw new SealVerifyException("该PDF文件签名验证失败");
        } finally {
            // Closing a ByteArrayInputStream has no effect on its data, and a close failure is
            // only printed, so it cannot replace the exception thrown from the try block.
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException ie1) {
                ie1.printStackTrace();
            }
        }
    }

}
