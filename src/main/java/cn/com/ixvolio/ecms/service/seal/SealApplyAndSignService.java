/*
 * Issues per-user seal certificates and stamps PDF documents with them and with a server
 * certificate. applyCertificateSeal issues a certificate for a generated key pair and stores the
 * user, an image of the name and a placement rule. It returns a unique id ("cid").
 * signCertificateSeal picks a user branch by request type: handWriting decrypts a payload and
 * issues a certificate on the spot, challengeCode reuses a stored user by cid, and server skips
 * the user step. Each branch then adds a server-certificate signature. Both signatures go through
 * sealPdf, which appends a graphic-only signature on the last page.
 */
package cn.com.ixvolio.ecms.service.seal;

import cn.com.ixvolio.ecms.ca.CertificateIssueException;
import cn.com.ixvolio.ecms.exception.NoResultFoundException;
import cn.com.ixvolio.ecms.exception.SealServiceException;
import cn.com.ixvolio.ecms.exception.api.InvalidAPIRequestParameterException;
import cn.com.ixvolio.ecms.globe.GlobalConfigLoader;
import cn.com.ixvolio.ecms.mybatis.mapper.CertificateMapper;
import cn.com.ixvolio.ecms.mybatis.mapper.CertificateUserMapper;
import cn.com.ixvolio.ecms.mybatis.mapper.SealRuleMapper;
import cn.com.ixvolio.ecms.mybatis.model.AppModel;
import cn.com.ixvolio.ecms.mybatis.model.AppParameterModel;
import cn.com.ixvolio.ecms.mybatis.model.CAModel;
import cn.com.ixvolio.ecms.mybatis.model.CertificateModel;
import cn.com.ixvolio.ecms.mybatis.model.SubjectAndExtensionModel;
import cn.com.ixvolio.ecms.mybatis.model.TemplateModel;
import cn.com.ixvolio.ecms.mybatis.model.inner.CertificateAndKeyModel;
import cn.com.ixvolio.ecms.mybatis.model.inner.PCSModel;
import cn.com.ixvolio.ecms.mybatis.model.seal.CertificateUserModel;
import cn.com.ixvolio.ecms.mybatis.model.seal.RuleModel;
import cn.com.ixvolio.ecms.mybatis.model.seal.SealServerCertificateModel;
import cn.com.ixvolio.ecms.service.BaseService;
import cn.com.ixvolio.ecms.service.CertificateIssueAndSignService;
import cn.com.ixvolio.ecms.service.OperationLogService;
import cn.com.ixvolio.ecms.service.SealServerCertificateService;
import cn.com.ixvolio.ecms.web.form.client.ApplyUserStampForm;
import cn.com.ixvolio.ecms.web.form.client.EnterpriseStampForm;
import cn.com.ixvolio.ecms.web.form.client.UserStampForm;
import cn.com.ixvolio.ecms.web.form.client.seal.HandwritingUser;
import cn.com.ixvolio.ecms.web.form.client.seal.Rule;
import cn.com.ixvolio.ecms.web.vo.SealParametersVO;
import cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter;
import cn.com.ixvolio.jcee.common.impl.utils.PrivateKeyBuilder;
import cn.com.ixvolio.jcee.utils.codec.binary.Base64;
import cn.com.ixvolio.util.CipherUtils;
import cn.com.ixvolio.util.CsrUtil;
import cn.com.ixvolio.util.KeyUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDate;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.StampingProperties;
import com.itextpdf.signatures.BouncyCastleDigest;
import com.itextpdf.signatures.IExternalDigest;
import com.itextpdf.signatures.IExternalSignature;
import com.itextpdf.signatures.IOcspClient;
import com.itextpdf.signatures.NetOneTSAClient;
import com.itextpdf.signatures.PCSClientPrivateKeySignature;
import com.itextpdf.signatures.PdfSignature;
import com.itextpdf.signatures.PdfSignatureAppearance;
import com.itextpdf.signatures.PdfSigner;
import com.itextpdf.signatures.RSAPrivateKeySignature;
import com.itextpdf.signatures.SM2ExternalDigest;
import com.itextpdf.signatures.SM2PdfSigner;
import com.itextpdf.signatures.SM2PrivateKeySignature;
import com.itextpdf.util.Text2ImageCreator;
import com.itextpdf.util.TextLocationUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.operator.ContentSigner;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class SealApplyAndSignService extends BaseService {


    @Autowired
    private CertificateIssueAndSignService issueAndSignService;

    @Autowired
    private SealServerCertificateService sealServerCertificateService;

    @Autowired
    private OperationLogService logService;

    @Autowired
    private CertificateMapper certificateMapper;

    @Autowired
    private CertificateUserMapper certificateUserMapper;

    @Autowired
    private SealRuleMapper sealRuleMapper;

    /**
     * Fallback x coordinate, used when a "pos" rule's x lies outside the page width or a keyword
     * cannot be found on the page.
     */
    private final float DEFAULT_POS_X = 100f;

    /**
     * Fallback y coordinate, applied under the same conditions as DEFAULT_POS_X but checked
     * against the page height.
     */
    private final float DEFAULT_POS_Y = 100f;

    /**
     * Maximum stamp width when resizing is requested; a wider image is scaled down to this width
     * and its height is reduced in proportion.
     */
    private final float DEFAULT_STAMP_WIDTH = 123.08f;

    /**
     * Kept beside the width constant, but computeRectangle derives the height from the image's
     * aspect ratio rather than from this value.
     */
    private final float DEFAULT_STAMP_HEIGHT = 123.08f;

    private Logger logger = Logger.getLogger(SealApplyAndSignService.class);


    /**
     * Issues the certificate first, then inserts the user and then the rule, and returns only the
     * user's unique id. Spring's default rolls back only on unchecked exceptions, unlike
     * signCertificateSeal, which sets rollbackFor to Exception.
     */
    @Transactional
    public Map<String, Object> applyCertificateSeal(ApplyUserStampForm ausf, Map<String, Object> templateAndAppMap) throws Exception {
        // The caller must supply the template and app under the keys "template" and "app"; a value
        // of another type fails here with a ClassCastException.
        TemplateModel tm = (TemplateModel) templateAndAppMap.get("template");
        AppModel appModel = (AppModel) templateAndAppMap.get("app");
        Map<String, Object> resultMap = new HashMap<>();
        ausf.setCreateBy(appModel.getID());

        AppParameterModel apm = appModel.getParameter();
        // Only an enableSeal value of 1 allows sealing; every other value is rejected before any
        // key or certificate is created.
        if(1 != apm.getEnableSeal()) {
            throw new SealServiceException("非法操作，该应用未启用签章功能！");
        }
        //Certificate template information
        CAModel cam = tm.getCaService();
        String issuerCertificate = cam.getCertificate();//CA certificate
        String keyAlgo = tm.getKeyAlgo();//key algorithm
        Integer validity = tm.getValidity();//cert validity
        Integer keyUsage = tm.getKeyUsage();//key useage
        //Extensions
        List<SubjectAndExtensionModel> subjectAndExtensionModelList = tm.getSubjectAndExtension();
        List<SubjectAndExtensionModel> subjects = new ArrayList<>();
        List<SubjectAndExtensionModel> extensions = new ArrayList<>();
        // Template entries of type 1 become subject attributes; every other type is treated as an
        // extension.
        for (SubjectAndExtensionModel sem : subjectAndExtensionModelList) {
            if (sem.getType() == 1) {
                subjects.add(sem);
            } else {
                extensions.add(sem);
            }
        }

        Map<String, String> subjectMap = new HashMap<>();
        subjectMap.put("subject_2.5.4.3", ausf.getName() + "@" + ausf.getIdno());
        subjectMap.put("extension_1.2.156.10260.4.1.4", ausf.getPhone());
        String subject = buildSubject(subjects, subjectMap, false);
        List<Extension> extension = buildExtension(extensions, subjectMap, false);
        //Current using CA doing signing
        ContentSigner contentSigner = issueAndSignService.buildContentSigner(cam);

        logger.debug("begin to issue certificate with subject:" + subject);
        // The key pair is generated locally with the template's key algorithm. The CSR is
        // self-signed with that pair, and the private key is passed to issueCertificate together
        // with it.
        KeyPair keyPair = KeyUtil.generateKeyPair(keyAlgo);
        logger.debug("generate keypair successfully.");
        byte[] csr = CsrUtil.generateCSR(new X500Name(subject), keyPair).getEncoded();
        CertificateModel certificateModel = issueAndSignService.issueCertificate(2, appModel.getID(), cam.getID(), csr, extension, validity, keyUsage, keyPair.getPrivate(), issuerCertificate, contentSigner);
        logger.debug("issue certificate successfully");
        logService.logCertificateOperation("申请证书签章", "成功", getCN(certificateModel.getSubject()), certificateModel.getID(), appModel.getID(), ausf.getRemoteAddress());


        //存储用户信息, 用于pdf签章使用
        CertificateUserModel cum = new CertificateUserModel();
        cum.setIdNo(ausf.getIdno());
        // idtype must be a decimal integer string; any other value throws NumberFormatException
        // before the user is stored.
        cum.setIdType(Integer.parseInt(ausf.getIdtype()));
        cum.setName(ausf.getName());
        cum.setPhone(ausf.getPhone());
        cum.setUniqueId(genUUIDWithoutDash());
        try {
            // The stamp stored for this user is an image rendered from the name text and kept as
            // Base64; a rendering failure is rethrown as CertificateIssueException.
            String b64Stamp = Base64.encodeBase64String(Text2ImageCreator.createImage(ausf.getName()));
            cum.setStamp(b64Stamp);
        } catch (IOException e) {
            throw new CertificateIssueException("制作印刷体签章错误，" + e.getMessage());
        }
        cum.setCertificateId(certificateModel.getID());
        // The rule below reads cum.getID() only after this insert, so the insert must come first
        // for the rule to point at the new user row.
        certificateUserMapper.insertUser(cum);

        //存储规则
        RuleModel rm = new RuleModel();
        rm.setLocationMode(ausf.getLocationmode());
        rm.setKeyword(ausf.getKeyword());
        rm.setPosx(ausf.getPosx());
        rm.setPosy(ausf.getPosy());
        rm.setCertificateUserId(cum.getID());
        rm.setLocation(ausf.getLocation());
        rm.setReason(ausf.getReason());
        sealRuleMapper.insertRule(rm);

        // The returned cid is the dash-free UUID; the challengeCode branch of signCertificateSeal
        // later uses it to find this user and rule.
        resultMap.put("cid", cum.getUniqueId());

        return resultMap;
    }


    /**
     * Signs with the user's certificate first (unless the type is "server") and the server
     * certificate second. Because rollbackFor covers all exceptions, a failure at any step undoes
     * the certificate, user, rule and status writes.
     */
    @Transactional(rollbackFor = Exception.class)
    public Map<String, String> signCertificateSeal(UserStampForm usf, Map<String, Object> templateAndAppMap) throws Exception {
        TemplateModel tm = (TemplateModel) templateAndAppMap.get("template");
        AppModel appModel = (AppModel) templateAndAppMap.get("app");
        usf.setCreateBy(appModel.getID());


        AppParameterModel apm = appModel.getParameter();
        if(1 != apm.getEnableSeal()) {
            throw new SealServiceException("非法操作，该应用未启用签章功能！");
        }
        //Seal server certificate information
        Integer ssid = apm.getServerCertificateId();
        // This server certificate signs every request, whichever branch is taken below.
        SealServerCertificateModel sscm = sealServerCertificateService.selectSealServerCertificateModel(ssid);


        // An exact, case-sensitive "yes" replaces any enterprise stamp sent in the form with the
        // server certificate's bound stamp. The bound stamp must be non-empty.
        if ("yes".equals(usf.getUsePresetStamp())) {
            if (StringUtils.isEmpty(sscm.getStamp())) {
                throw new SealServiceException("签章服务器证书未绑定印章图片，请先绑定！");
            }
            usf.setEnterpriseStamp(sscm.getStamp());
        }


        CertificateUserModel cum = null;
        boolean userCertificateSeal = false;
        // The PDF is decoded once; the server branch passes these bytes straight to the server
        // signature.
        byte[] pdfContent = Base64.decodeBase64(usf.getPdfContent());
        byte[] signedPdfBinary;
        //user stamp
        if ("handWriting".equals(usf.getType())) {
            userCertificateSeal = true;
            // The stamp is ciphertext decrypted with this app's key and secret into the signer's
            // identity, handwriting image and placement rule.
            HandwritingUser handwritingUser = parseHandwritingStamp(appModel.getAppKey(), appModel.getAppSecret(), usf.getStamp());

            //Certificate template information
            CAModel cam = tm.getCaService();
            String issuerCertificate = cam.getCertificate();//CA certificate
            String keyAlgo = tm.getKeyAlgo();//key algorithm
            Integer validity = tm.getValidity();//cert validity
            Integer keyUsage = tm.getKeyUsage();//key useage
            //Extensions
            List<SubjectAndExtensionModel> subjectAndExtensionModelList = tm.getSubjectAndExtension();
            List<SubjectAndExtensionModel> subjects = new ArrayList<>();
            List<SubjectAndExtensionModel> extensions = new ArrayList<>();
            for (SubjectAndExtensionModel sem : subjectAndExtensionModelList) {
                if (sem.getType() == 1) {
                    subjects.add(sem);
                } else {
                    extensions.add(sem);
                }
            }

            Map<String, String> subjectMap = new HashMap<>();
            subjectMap.put("subject_2.5.4.3", handwritingUser.getName() + "@" + handwritingUser.getIdno());
            subjectMap.put("extension_1.2.156.10260.4.1.4", handwritingUser.getPhone());
            String subject = buildSubject(subjects, subjectMap, false);
            List<Extension> extension = buildExtension(extensions, subjectMap, false);
            //Current using CA doing signing
            ContentSigner contentSigner = issueAndSignService.buildContentSigner(cam);

            logger.debug("begin to issue certificate with subject:" + subject);
            KeyPair keyPair = KeyUtil.generateKeyPair(keyAlgo);
            logger.debug("generate keypair successfully.");
            byte[] csr = CsrUtil.generateCSR(new X500Name(subject), keyPair).getEncoded();
            CertificateModel certificateModel = issueAndSignService.issueCertificate(2, appModel.getID(), cam.getID(), csr, extension, validity, keyUsage, keyPair.getPrivate(), issuerCertificate, contentSigner);
            logService.logCertificateOperation("申请签章证书", "成功", getCN(certificateModel.getSubject()), certificateModel.getID(), appModel.getID(), usf.getRemoteAddress());

            cum = new CertificateUserModel();
            // Stamp type 2 marks a handwritten user. The challengeCode branch accepts only stamp
            // type 1, so a cid created here cannot be replayed there.
            cum.setStampType(2);
            cum.setIdNo(handwritingUser.getIdno());
            cum.setIdType(Integer.parseInt(handwritingUser.getIdtype()));
            cum.setName(handwritingUser.getName());
            cum.setPhone(handwritingUser.getPhone());
            cum.setUniqueId(genUUIDWithoutDash());
            cum.setStamp(handwritingUser.getHandwritingStamp());
            cum.setCertificateId(certificateModel.getID());
            cum.setCreateBy(appModel.getID());
            certificateUserMapper.insertUser(cum);
            logger.debug("register user successfully");

            Rule userRule = handwritingUser.getRule();
            RuleModel rm = new RuleModel();
            rm.setLocationMode(userRule.getLocationMode());
            rm.setKeyword(userRule.getKeyword());
            rm.setPosx(userRule.getPosx());
            rm.setPosy(userRule.getPosy());
            rm.setReason(userRule.getReason());
            rm.setLocation(userRule.getLocation());
            rm.setCertificateUserId(cum.getID());
            sealRuleMapper.insertRule(rm);
            logger.debug("insert seal rule successfully");

            logger.debug("begin to seal pdf by user:" + subject);
            // The user's handwriting image and rule place the first signature; the server
            // signature is appended to this output further down.
            signedPdfBinary = sealPDFByUser(pdfContent, handwritingUser.getHandwritingStamp(), userRule, certificateModel);
            logger.debug("seal pdf by user:" + subject + " successfully");
            logService.logSealOperation("执行事件证书签章", "成功", getCN(certificateModel.getSubject()), certificateModel.getID(), appModel.getID(), usf.getRemoteAddress());
        } else if ("challengeCode".equals(usf.getType())) {
            userCertificateSeal = true;
            String stampId = usf.getCid();
            // The cid is the unique id returned by applyCertificateSeal or by this method, not the
            // row id.
            cum = certificateUserMapper.selectUserWithRule(stampId);

            if (null == cum) {
                throw new NoResultFoundException("未查询到符合条件的数据，cid:" + stampId);
            }

            // Both status and stamp type must be 1. Status becomes 2 after a successful seal, so a
            // second call with the same cid is rejected here.
            if (1 != cum.getStatus() || 1 != cum.getStampType()) {
                throw new SealServiceException("操作失败，请勿重复操作！签章状态：已完成! cid:" + stampId);
            }

            // This query loads the certificate together with its encrypted private key, which
            // sealPDFByUser needs to sign.
            CertificateModel cm = certificateMapper.selectCertificateWithPrivateKeyById(cum.getCertificateId());
            if (null == cm) {
                throw new NoResultFoundException("未查询到符合条件的证书，cid:" + stampId);
            } else if (1 == cm.getPurpose()) {
                throw new SealServiceException("调用失败，证书用途并非签章用途！");
            } else if (null == cm.getPrivateKeyDeadline() || cm.getPrivateKeyDeadline().compareTo(new Date()) <= 0) {
                throw new SealServiceException("证书私钥已超出生命周期，已销毁，无法调用！");
            }

            RuleModel rm = sealRuleMapper.selectRule(cum.getID());
            // The stored rule is converted to the same Rule type the handwriting branch uses, so
            // sealPDFByUser handles both branches alike.
            Rule userRule = parseToRule(rm);
            logger.debug("begin to seal pdf by user:" + cm.getSubject());
            signedPdfBinary = sealPDFByUser(pdfContent, cum.getStamp(), userRule, cm);
            logger.debug("begin to seal pdf by user:" + cm.getSubject() + " successfully");
            logService.logSealOperation("执行事件证书签章", "成功", getCN(cm.getSubject()), cm.getID(), appModel.getID(), usf.getRemoteAddress());
        }else if ("server".equals(usf.getType())) {
            // No user signature is added; only the server signature below is applied to the
            // submitted PDF.
            signedPdfBinary = pdfContent;
            logger.debug("api quest server seal only.");
        } else {
            throw new InvalidAPIRequestParameterException("错误的签章类型：" + usf.getType());
        }

        logger.debug("begin to seal pdf by server:" + sscm.getSubject());
        // The server signature is always applied last. Its placement, reason and location come
        // from the enterprise fields of the same request.
        signedPdfBinary = sealPdfByServerCertificate(sscm, signedPdfBinary, usf.getEnterpriseStamp(), parseEnterpriseSealRule(usf));
        logger.debug("begin to seal pdf by server:" + sscm.getSubject() + " successfully");
        // The status moves to 2 only for the user branches and only after both signatures succeed,
        // so a failure leaves the cid usable once the transaction rolls back.
        if (userCertificateSeal) {
            cum.setStatus(2);
            certificateUserMapper.updateUserSealStatus(cum);
        }
        logService.logSealOperation("执行服务端签章", "成功", getCN(sscm.getSubject()), sscm.getID(), appModel.getID(), usf.getRemoteAddress());
        Map<String, String> respMap = new HashMap<>(2);
        // A server-only request returns an empty cid instead of omitting the key.
        respMap.put("cid", userCertificateSeal ? cum.getUniqueId() : "");
        respMap.put("sealedPdf", Base64.encodeBase64String(signedPdfBinary));
        return respMap;
    }


    /**
     * Chooses the stamp position on the given page. Only the exact mode "pos" uses the rule's
     * coordinates; any other mode searches for the keyword text. On a 595x842 page, posx 700
     * becomes 100 while posy 300 is kept, because each axis is checked on its own.
     */
    private Rectangle computeRectangle(Rule rule, PdfPage page, ImageData stamp, boolean resize) {
        Rectangle rec = page.getPageSizeWithRotation();

        Rectangle userImageRect;
        if (rule.getLocationMode().equals("pos")) {
            float height = rec.getHeight();
            float width = rec.getWidth();

            float x = (rule.getPosx() > width || rule.getPosx() < 0) ? DEFAULT_POS_X : rule.getPosx();
            float y = (rule.getPosy() > height || rule.getPosy() < 0) ? DEFAULT_POS_Y : rule.getPosy();

            userImageRect = computeRectangle(x, y, stamp, resize);

        } else {
            // The first two entries of the returned array are used as x and y; a null result means
            // the keyword was not found, and both axes fall back to 100.
            float[] location = TextLocationUtil.getLocation(page, rule.getKeyword());
            if(null != location) {
                logger.debug("pdf keyword " + rule.getKeyword() + " pos x:" + location[0]);
                logger.debug("pdf keyword " + rule.getKeyword() + " pos y:" + location[1]);
            }else {
                logger.debug("pdf keyword " + rule.getKeyword() + " not found:");
            }
            float x = (location == null) ? DEFAULT_POS_X : location[0];
            float y = (location == null) ? DEFAULT_POS_Y : location[1];

            userImageRect = computeRectangle(x, y, stamp, resize);

        }
        return userImageRect;
    }

    /**
     * Treats posy as the vertical centre of the stamp, so the rectangle's bottom edge is posy
     * minus half the height.
     */
    private Rectangle computeRectangle(float posx, float posy, ImageData stamp, boolean resize) {

        float height = stamp.getHeight();
        float width = stamp.getWidth();

        // A 246x100 image with resize on becomes 123.08 wide and 100*123.08/246 ≈ 50.03 high;
        // placed at (100, 300), its lower-left corner is (100, ≈274.98). Narrower images keep
        // their natural size.
        if (resize && width > DEFAULT_STAMP_WIDTH) {
            height = stamp.getHeight() * DEFAULT_STAMP_WIDTH / width;
            width = DEFAULT_STAMP_WIDTH;
        }

        return new Rectangle(posx, posy - (height / 2), width, height);
    }


    /**
     * 签章
     *
     * @param pdf               pdf二进制
     * @param x509Certificate   签章证书
     * @param externalSignature 私钥
     * @param stampImage        签章图片
     * @throws IOException
     * @throws GeneralSecurityException
     */
    private byte[] sealPdf(byte[] pdf, X509Certificate x509Certificate, IExternalSignature externalSignature, String reason, String location, ImageData stampImage, Rule sealRule, boolean autoResize) throws IOException, GeneralSecurityException {
        ByteArrayOutputStream signedPdfStream = null;
        InputStream pdfInputStream = null;
        NetOneTSAClient client = null;
        IOcspClient ocspClient = null;
        byte[] signedPdfBinary;
        try {
            // The chain holds only the signing certificate; no issuer certificates are embedded in
            // the signature.
            Certificate[] certChain = new Certificate[1];
            certChain[0] = x509Certificate;

            IExternalDigest externalDigest = null;
            //选择对应的digest算法
            String publicKeyAlgorithm = x509Certificate.getPublicKey().getAlgorithm();
            // An SM2 key needs the SM2 digest implementation; every other algorithm uses the
            // Bouncy Castle digest. The match here is case-sensitive.
            if ("SM2".equals(publicKeyAlgorithm)) {
                externalDigest = new SM2ExternalDigest();
            } else {
                externalDigest = new BouncyCastleDigest();
            }
            GlobalConfigLoader globalConfigLoader = GlobalConfigLoader.getInstance();
            SealParametersVO sealParameter = globalConfigLoader.getSealParameters();

            // A timestamp client is created only when global seal parameters exist and carry a
            // non-empty TSA URL. Its digest uses the signature's hash algorithm; otherwise null is
            // passed and no timestamp is requested.
            if (sealParameter != null) {
                String tsaUrl = sealParameter.getTsaUrl();
                String ocspUrl = sealParameter.getOcspUrl();

                if (!StringUtils.isEmpty(tsaUrl)) {
                    logger.debug("tsa has been set up to :" +tsaUrl);
                    client = new NetOneTSAClient(tsaUrl, externalDigest.getMessageDigest(externalSignature.getHashAlgorithm()));
                }
            }

            pdfInputStream = new ByteArrayInputStream(pdf);
            signedPdfStream = new ByteArrayOutputStream();
            PdfReader pdfReader = new PdfReader(pdfInputStream);
            StampingProperties stampingProperties = new StampingProperties();
            // Append mode adds the new signature as an incremental update, so a user signature
            // already in the PDF stays valid when the server signature is added after it.
            stampingProperties.useAppendMode();
            SM2PdfSigner signer = new SM2PdfSigner(pdfReader, signedPdfStream, stampingProperties);
            //Get lastest page in the pdf
            PdfPage pdfPage = signer.getDocument().getLastPage();
            int sealPageNumber = signer.getDocument().getPageNumber(pdfPage);
            //Get the rectangle of the seal image
            Rectangle imageRectangle = computeRectangle(sealRule, pdfPage, stampImage, autoResize);
            //set the certification level of the pdf
            signer.setCertificationLevel(com.itextpdf.signatures.PdfSigner.NOT_CERTIFIED);
            //set sign date
            signer.setSignDate(Calendar.getInstance());
            //Get the signature appearance
            PdfSignatureAppearance appearance = signer.getSignatureAppearance();
            //set reason
            if (!StringUtils.isEmpty(reason)) {
                appearance.setReason(reason);
            }
            //set location
            if (!StringUtils.isEmpty(location)) {
                appearance.setLocation(location);
            }
            //Graphic-only appearance on the seal page
            appearance.setCertificate(x509Certificate).setPageNumber(sealPageNumber).setPageRect(imageRectangle).setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC).setSignatureGraphic(stampImage);
            PdfSignature dic = new PdfSignature(PdfName.Adobe_PPKLite, PdfName.Adbe_pkcs7_detached);
            dic.setDate(new PdfDate(Calendar.getInstance()));
            // An estimated size of 0 lets iText size the signature container itself. CRLs and OCSP
            // data are not embedded, and the signature is a detached CMS structure.
            signer.signDetached(externalDigest, externalSignature, certChain, null, ocspClient, client, 0, com.itextpdf.signatures.PdfSigner.CryptoStandard.CMS);
            signedPdfBinary = signedPdfStream.toByteArray();
        } catch (GeneralSecurityException e) {
            logger.error("签章时签名异常：" + e.getMessage(), e);
            throw new IOException("签章签章名失败," + e.getMessage(), e);
        } catch (IOException e) {
            logger.error("签章时加载PDF异常：" + e.getMessage(), e);
            throw new IOException("加载PDF失败," + e.getMessage(), e);
        } catch (Exception e) {
            logger.error("签章PDF异常：" + e.getMessage(), e);
            throw new IOException("加载PDF失败," + e.getMessage(), e);
        } finally {
            try {
                if (signedPdfStream != null) {
                    signedPdfStream.close();
                }
                if (pdfInputStream != null) {
                    pdfInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return signedPdfBinary;
    }


    private byte[] sealPdfByServerCertificate(SealServerCertificateModel sscm, byte[] pdf, String entStamp, Rule entSealRule) throws IOException, GeneralSecurityException {
        // The enterprise stamp arrives as Base64 and is scaled by computeRectangle with
        // auto-resize on.
        ImageData entImage = ImageDataFactory.create(Base64.decodeBase64(entStamp));

        String certificateValue = sscm.getCertificate();

        IExternalSignature externalSignature = null;
        X509Certificate x509Certificate = CertificateConverter.fromBase64(certificateValue);
        if (sscm.getParameter() != null) {
            // Sign mode 1 signs through a remote key service identified by URL, key id and PIN
            // from the JSON parameter. Any other mode decrypts a locally stored private key from
            // the same JSON field.
            if (sscm.getSignMode() == 1) {
                PCSModel pm = fromJson(sscm.getParameter(), PCSModel.class);
                externalSignature = new PCSClientPrivateKeySignature(pm.getServiceUrl(), pm.getKeyID(), pm.getKeyPin(), sscm.getDigestAlgorithm(), sscm.getAlgo());
            } else {
                CertificateAndKeyModel ckm = fromJson(sscm.getParameter(), CertificateAndKeyModel.class);
                String b64PrivateKey = decryptPrivateKey(ckm.getPrivateKey());
                // An SM2 certificate needs its key rebuilt from the raw bytes as an EC key; other
                // certificates use a Base64 key string and an RSA signer.
                if ("SM2".equals(x509Certificate.getPublicKey().getAlgorithm())) {
                    PrivateKey privateKey = PrivateKeyBuilder.buildSparkECPrivateKey(Base64.decodeBase64(b64PrivateKey)).getECPrivateKey();
                    externalSignature = new SM2PrivateKeySignature(privateKey, x509Certificate);

                } else {
                    PrivateKey privateKey = PrivateKeyBuilder.buildPrivateKey(b64PrivateKey);
                    externalSignature = new RSAPrivateKeySignature(privateKey);
                }
            }
        }

        String reason = entSealRule.getReason();
        String location = entSealRule.getLocation();

        return sealPdf(pdf, x509Certificate, externalSignature, reason, location, entImage, entSealRule, true);
    }


    /**
     * 对PDF文档进行签章
     *
     * @param pdf          待签章的文档
     * @param userStamp    签章图片
     * @param userSealRule 签章的位置信息
     * @param cm           证书
     * @throws SealServiceException 当发生签章异常时
     */
    private byte[] sealPDFByUser(byte[] pdf, String userStamp, Rule userSealRule, CertificateModel cm) throws CertificateException, InvalidKeyException, SealServiceException {

        //Get sealer certificate
        String certificateValue = cm.getCertificate();
        //Decrypt private key
        String privateKeyValue = decryptPrivateKey(cm.getPrivateKey());
        // decryptPrivateKey runs before this try block, so its failures propagate unwrapped.
        // IOException and unlisted exceptions become SealServiceException, while certificate and
        // key errors are rethrown under their own types with a prefixed message.
        try {
            IExternalSignature externalSignature;
            X509Certificate x509Certificate = CertificateConverter.fromBase64(certificateValue);
            ImageData userImage = ImageDataFactory.create(Base64.decodeBase64(userStamp));
            // Unlike sealPdf's digest choice, this check ignores case when it detects SM2.
            if ("SM2".equalsIgnoreCase(x509Certificate.getPublicKey().getAlgorithm())) {
                PrivateKey privateKey = PrivateKeyBuilder.buildSparkECPrivateKey(Base64.decodeBase64(privateKeyValue)).getECPrivateKey();
                externalSignature = new SM2PrivateKeySignature(privateKey, x509Certificate);
            }
            else {
                PrivateKey privateKey = PrivateKeyBuilder.buildPrivateKey(privateKeyValue);
                externalSignature = new RSAPrivateKeySignature(privateKey);
            }
            String reason = userSealRule.getReason();
            String location = userSealRule.getLocation();
            return sealPdf(pdf, x509Certificate, externalSignature, reason, location, userImage, userSealRule, true);
        } catch (IOException e) {
            logger.error("PDF签章失败:" + e.getMessage(), e);
            throw new SealServiceException("PDF签章失败:" + e.getMessage());
        } catch (CertificateException e) {
            logger.error("构造证书失败:" + e.getMessage(), e);
            throw new CertificateException("构造证书失败:" + e.getMessage());
        } catch (InvalidKeyException e) {
            logger.error("构造私钥失败:" + e.getMessage(), e);
            throw new InvalidKeyException("构造私钥失败:" + e.getMessage());
        } catch (Exception e) {
            logger.error("PDF签章失败:" + e.getMessage(), e);
            throw new SealServiceException("PDF签章失败:" + e.getMessage());
        }
    }


    /**
     * Copies the stored rule field by field; the location mode goes through the constructor, and a
     * null mode later fails in computeRectangle's equals call.
     */
    private Rule parseToRule(RuleModel rm) {
        Rule rule = new Rule(rm.getLocationMode());
        rule.setKeyword(rm.getKeyword());
        rule.setPosx(rm.getPosx());
        rule.setPosy(rm.getPosy());
        rule.setReason(rm.getReason());
        rule.setLocation(rm.getLocation());
        return rule;
    }


    /**
     * signCertificateSeal passes its UserStampForm here, so the enterprise placement, reason and
     * location come from fields of the same request.
     */
    private Rule parseEnterpriseSealRule(EnterpriseStampForm usf) {
        Rule rule = new Rule(usf.getLocationmode());
        rule.setKeyword(usf.getKeyword());
        rule.setPosx(usf.getPosx());
        rule.setPosy(usf.getPosy());
        rule.setLocation(usf.getLocation());
        rule.setReason(usf.getReason());
        return rule;
    }

    /**
     * Decrypts with a cipher built from the app's key and secret, then reads the JSON with Gson
     * without HTML escaping. Any failure becomes one SealServiceException whose detail appears
     * only in the log, including a null stamp, a wrong key, malformed JSON or a missing rule.
     */
    private HandwritingUser parseHandwritingStamp(String appKey, String appSecret, String stamp) throws SealServiceException {
        CipherUtils cipher = new CipherUtils(appKey, appSecret);
        try {
            logger.debug("cipher handwriting stamp length:" + stamp.length());
            logger.debug("cipher handwriting stamp:" + stamp);
            String plainTextStamp = cipher.decrypt(stamp);
            logger.debug("handwritingUser:" + plainTextStamp);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            HandwritingUser hu = gson.fromJson(plainTextStamp, HandwritingUser.class);
            logger.debug("rule:" + hu.getRule().toString());
            logger.debug("decrypt handwriting stamp successfully.");
            return hu;
        } catch (Exception e) {
            logger.error("解密手写笔迹CID失败,未能正常解析JSON，一般由于错误的appKey和appSecret导致：" + e.getMessage(), e);
            throw new SealServiceException("解密手写笔迹CID失败，请确定加密串生成(appKey和appSecret)是否正确！");
        }
    }
}
