/*
 * Manages stored CA service records: it reads one record or a page of them for display, lists all
 * of them for binding, and builds, inserts and updates records from the submitted form. Both write
 * paths go through buildCAModel. It encrypts the entered secrets, packs the mode-specific settings
 * into a JSON parameter string, and fills subject, issuer, SHA-1 fingerprint and key algorithm
 * from the chosen certificate. selectCA reverses the encryption for display, and write failures
 * surface as CAServiceException carrying only the cause's message.
 */
package cn.com.ixvolio.ecms.service;

import cn.com.ixvolio.ecms.exception.CAServiceException;
import cn.com.ixvolio.ecms.exception.NoResultFoundException;
import cn.com.ixvolio.ecms.mybatis.mapper.CAMapper;
import cn.com.ixvolio.ecms.mybatis.model.BaseModel;
import cn.com.ixvolio.ecms.mybatis.model.CAModel;
import cn.com.ixvolio.ecms.mybatis.model.inner.ECMSModel;
import cn.com.ixvolio.ecms.mybatis.model.inner.PCSModel;
import cn.com.ixvolio.ecms.mybatis.model.inner.UniRAModel;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.CAForm;
import cn.com.ixvolio.ecms.web.vo.CAVO;
import cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter;
import cn.com.ixvolio.jcee.common.impl.utils.CertificateStandardizedUtil;
import cn.com.ixvolio.jcee.common.impl.utils.CertificateUtil;

import java.security.InvalidKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CAService extends BaseService {

    /**
     * Every model built by buildCAModel gets this status, so an update also sets the status back
     * to 1.
     */
    final int STATUS_OK = 1;
    /**
     * Issue modes as compared in buildCAModel; any value other than 1 or 2 is handled by the UniRA
     * branch there.
     */
    final int PCS_MODE = 1;
    final int ECMS_MODE = 2;

    @Autowired
    private CAMapper caMapper;

    @Autowired
    private OperationLogService logService;

    /**
     * Returns null when no row matches the ID; otherwise the VO with the PIN and operator key
     * decrypted. An InvalidKeyException from decryption is rethrown as an unchecked
     * IllegalStateException, so callers need not declare it.
     */
    public CAVO selectCA(Integer caID) {
        CAModel cm = caMapper.selectCA(caID);
        CAVO cv = (cm == null) ? null : cm.toCAVO();
        // the form of the CA shows the PIN and the operator key as they were entered
        try {
            if (cv != null) {
                cv.setPcsKeyPin(decryptSecret(cv.getPcsKeyPin()));
                cv.setUniraIdentityPrivateKey(decryptSecret(cv.getUniraIdentityPrivateKey()));
            }
        } catch (InvalidKeyException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return cv;
    }

    /**
     * A null dtc returns an empty list without querying; otherwise the count is written back into
     * dtc so the table can show paging, and the row query runs only when that count is above zero.
     */
    public List<CAVO> selectAllCA(DataTableCriterias dtc) {
        List<CAVO> cavoList = new ArrayList<>();
        Map<String, Object> paraMap = new HashMap<>();
        if (dtc != null) {
            paraMap.put("limit", dtc.getLength());
            paraMap.put("offset", dtc.getStart());
            Map searchMap = dtc.getSearch();
            Object keyWordObj = searchMap.get(DataTableCriterias.SearchCriterias.value);
            if (keyWordObj != null) {
                String keyWord = (String) keyWordObj;
                // One-character keywords are ignored, so searching "a" lists everything, while
                // "ab" is turned into a fuzzy pattern by toFuzzyQuery.
                if (keyWord.length() > 1) {
                    paraMap.put("keyWord", toFuzzyQuery(keyWord));
                }
            }
            // The count and the row query share paraMap, so the total always reflects the same
            // keyword filter as the rows.
            int totalCount = caMapper.countAllCA(paraMap);
            dtc.setTotalCount(totalCount);
            if (totalCount > 0) {
                List<CAModel> caModels = caMapper.selectAllCA(paraMap);
                for (CAModel cm : caModels) {
                    cavoList.add(cm.toCAVO());
                }
            }
        }
        return cavoList;
    }

    /**
     * Unlike selectAllCA, an empty or null result is treated as an error asking the user to add a
     * CA service first.
     */
    public List<CAVO> selectAllCAForBinding() throws CAServiceException {
        List<CAModel> cms = caMapper.selectAllCAForMapping();
        if (cms == null || cms.size() < 1) {
            throw new CAServiceException("未发现CA服务，请先添加一个CA服务");
        }
        List<CAVO> cavos = new ArrayList<>();
        for (CAModel cm : cms) {
            cavos.add(cm.toCAVO());
        }
        return cavos;
    }

    /**
     * The model is built before the existence check, so an unparsable certificate fails before any
     * lookup. Every exception, including NoResultFoundException, is rewrapped with only its
     * message and without the original cause.
     */
    public void updateCA(CAForm form) throws CAServiceException {
        try {
            // buildCAModel never sets an ID, so the form's ID must be copied in for updateCA to
            // target the right row.
            CAModel cm = buildCAModel(form);
            cm.setID(form.getID());
            CAModel oldCA = caMapper.selectCA(form.getID());
            if (oldCA == null) {
                throw new NoResultFoundException("未查询到匹配结果");
            }
            caMapper.updateCA(cm);
            return;
        } catch (Exception e) {
            throw new CAServiceException("更新CA服务失败，原因：" + e.getMessage());
        }
    }

    /**
     * The insert and the operation log entry run in one Spring transaction; the log records
     * whatever ID the model holds after insertCA returns.
     */
    @Transactional
    public void addNewCA(CAForm form) throws CAServiceException {
        try {
            CAModel cm = buildCAModel(form);
            caMapper.insertCA(cm);
            logService.logCAOperation("添加CA服务", "成功", cm.getAliasName(), cm.getID(),
                    form.getCreateBy(), form.getRemoteAddress());
            return;
        } catch (Exception e) {
            throw new CAServiceException("添加CA服务失败！原因：" + e.getMessage());
        }
    }

    /**
     * The issue mode decides where the certificate text comes from and which settings object is
     * serialized into the parameter column; the secrets in it are encrypted before serialization.
     */
    private CAModel buildCAModel(CAForm form) throws CertificateException, InvalidKeyException {
        int issueMode = form.getIssueMode();
        CAModel cm = new CAModel();
        cm.setStatus(STATUS_OK);
        cm.setAliasName(form.getAliasName());
        cm.setIssueMode(issueMode);
        cm.setDigestAlgorithm(form.getDigestAlgorithm());
        cm.setCreateBy(form.getCreateBy());
        String certificateValue = null;
        if (issueMode == PCS_MODE) {
            certificateValue = form.getCertificate();
            String pcsService = form.getPcsUrl();
            String pcsKeyID = form.getPcsKeyID();
            String pcsKeyPin = encryptSecret(form.getPcsKeyPin());
            PCSModel pm = new PCSModel(pcsService, pcsKeyID, pcsKeyPin);
            cm.setParameter(toJson(pm));
        } else if (issueMode == ECMS_MODE) {
            String lcaId = form.getLocalCACertificateId();
            // The local CA selection arrives as "id@certificate", for example "7@<base64>", which
            // yields local CA ID 7 and the certificate text after the @.
            String[] idAndCert = lcaId.split("@");
            Integer localCACertificateId = Integer.parseInt(idAndCert[0]);
            certificateValue = idAndCert[1];
            ECMSModel em = new ECMSModel();
            em.setLocalCAId(localCACertificateId);
            em.setCertificate(certificateValue);
            cm.setParameter(toJson(em));
        } else {
            // UniRA settings: the operator private key is encrypted here and decrypted again by
            // issueUniraCertificate when it is used.
            certificateValue = form.getCertificate();
            UniRAModel uniRAModel = new UniRAModel();
            uniRAModel.setIdentityCertificate(form.getUniraIdentityCertificate());
            uniRAModel.setIdentityPrivateKey(encryptSecret(form.getUniraIdentityPrivateKey()));
            uniRAModel.setServiceUrl(form.getUniraUrl());
            uniRAModel.setTemplateID(form.getUniraTemplateID());
            cm.setParameter(toJson(uniRAModel));
        }
        // Parsing happens after the branch so every mode fills subject, issuer, fingerprint and
        // algorithm the same way; a bad certificate raises CertificateException, which both
        // callers wrap.
        X509Certificate x509Certificate = CertificateConverter.fromBase64(certificateValue);
        cm.setSubject(CertificateStandardizedUtil.getSubject(x509Certificate));
        cm.setIssuer(CertificateStandardizedUtil.getIssuer(x509Certificate));
        cm.setFingerprint(CertificateUtil.getSHA1FingerPrint(x509Certificate));
        cm.setCertificate(certificateValue);
        cm.setAlgo(x509Certificate.getPublicKey().getAlgorithm());
        return cm;
    }

    void t() {
        CAModel cm = new CAModel();
        BaseModel b = new BaseModel();
    }
}
