/*
 * Manages signing certificates for the seal service, stored through SealServerCertificateMapper:
 * it adds and updates them from a form, lists and looks them up as view objects, and attaches
 * stamp images to them. Adds and updates both go through buildSealServerCertificateModel, which
 * picks one of three sign modes: a certificate plus PCS connection settings, a pasted certificate
 * and private key checked against each other, or an uploaded PFX file. The chosen key material is
 * stored as JSON in the parameter field. Stamp handling follows a status value: 1 means a
 * certificate with no stamp, and bindStamp raises it to 2 once an image is attached.
 */
package cn.com.ixvolio.ecms.service;

import cn.com.ixvolio.ecms.exception.CAServiceException;
import cn.com.ixvolio.ecms.exception.InvalidOperationException;
import cn.com.ixvolio.ecms.exception.NoResultFoundException;
import cn.com.ixvolio.ecms.exception.SealServiceException;
import cn.com.ixvolio.ecms.mybatis.mapper.SealServerCertificateMapper;
import cn.com.ixvolio.ecms.mybatis.model.inner.CertificateAndKeyModel;
import cn.com.ixvolio.ecms.mybatis.model.inner.PCSModel;
import cn.com.ixvolio.ecms.mybatis.model.seal.SealServerCertificateModel;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.AddStampForm;
import cn.com.ixvolio.ecms.web.form.SealServerCertificateForm;
import cn.com.ixvolio.ecms.web.vo.seal.SealServerCertificateVO;
import cn.com.ixvolio.jcee.common.impl.SparkSignature;
import cn.com.ixvolio.jcee.common.impl.key.SM2BCPublicKey;
import cn.com.ixvolio.jcee.common.impl.key.SparkECPrivateKey;
import cn.com.ixvolio.jcee.common.impl.pkcs12.PKIKeyStore;
import cn.com.ixvolio.jcee.common.impl.pkcs12.SM2Pfx;
import cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter;
import cn.com.ixvolio.jcee.common.impl.utils.CertificateStandardizedUtil;
import cn.com.ixvolio.jcee.common.impl.utils.CertificateUtil;
import cn.com.ixvolio.jcee.common.impl.utils.PrivateKeyBuilder;
import cn.com.ixvolio.jcee.utils.PEMUtil;
import cn.com.ixvolio.sealx.SOESeal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.spongycastle.math.ec.ECPoint;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

@Service
public class SealServerCertificateService extends BaseService {

	/**
	 * Status of a stored certificate that has no stamp image yet; the stamp lookups reject it and
	 * bindStamp promotes it.
	 */
	final int STATUS_CERTIFICATE_OK = 1;
	/**
	 * Status of a certificate with a bound stamp; selectSealServerCertificateForBindingStamp
	 * refuses it to prevent a second binding.
	 */
	final int STATUS_CERTIFICATE_WITH_STAMP_OK = 2;
	private Logger logger = Logger.getLogger(SealServerCertificateService.class);
	@Autowired
	private SealServerCertificateMapper sealServerCertificateMapper;
	@Autowired
	private OperationLogService logService;

	
	/*select exist stamp detail (include binary image info)*/
	public SealServerCertificateVO selectStampDetail(Integer cid) throws SealServiceException {
		// A missing row and a row still at status 1 both end in SealServiceException, so callers
		// never receive a VO without a stamp for status 1.
		SealServerCertificateModel ssm = sealServerCertificateMapper.selectSealServerCertificate(cid);
		if (ssm == null) {
			throw new SealServiceException("查询不到结果，请正确操作！");
		}
		if (ssm.getStatus() == STATUS_CERTIFICATE_OK) {
			throw new SealServiceException("没有绑定印章图片，请先绑定！");
		}
		return ssm.toVO();
	}
	/**
	 * bind a stamp image to the certificate
	 * @param asf
	 * @param base64Stamp
	 */
	public void bindStamp(AddStampForm asf, String base64Stamp) {
		Integer sscID = asf.getID();
		SealServerCertificateModel ssm = sealServerCertificateMapper.selectSealServerCertificate(sscID);
		// Only status 1 is raised to 2; a row already at 2 keeps its status and just has its stamp
		// image replaced.
		if (ssm.getStatus() == STATUS_CERTIFICATE_OK) {
			ssm.setStatus(STATUS_CERTIFICATE_WITH_STAMP_OK);
		}
		// The Base64 image string is stored as passed in, without decoding or checking it.
		ssm.setStamp(base64Stamp);
		ssm.setCreateBy(asf.getCreateBy());
		sealServerCertificateMapper.updateSealServerCertificateWithStamp(ssm);
		logService.logSealOperation("绑定印章图片", "成功", ssm.getSubject(), ssm.getID(), asf.getCreateBy(), asf.getRemoteAddress());
	}
	/**
	 * AutoGenerateStamp
	 * @param asf
	 * @throws SealServiceException
	 */
	public Map<String,Object> autoGenerateStamp(AddStampForm asf) throws SealServiceException {
		// Renders a stamp image but persists nothing; the returned map is meant to be handed back
		// later through bindStamp.
		Map<String,Object> stampMap = new HashMap<String,Object>();
		SOESeal soeSeal = new SOESeal();		
		soeSeal.setHighDefinition(true);
		String sealPurposeName = asf.getName();
        String sealFirmName = asf.getFirmName();
        Integer cid = asf.getCid();
        logger.debug("seal firm name = " + sealFirmName);
        logger.debug("seal purpose name = " + sealPurposeName);
        // The certificate id is only logged here and takes no part in generating the image.
        logger.debug("seal certificate id =  " + cid);
        try {
	        byte[] stampImage = soeSeal.generate(sealPurposeName, sealFirmName);
			// The "stampHash" entry is the 40-character hex SHA-1 of the raw image bytes, not of
			// the Base64 text stored in "stamp".
			String stampHash = DigestUtils.shaHex(stampImage);
			String b64Stamp = Base64.encodeBase64String(stampImage);
			stampMap.put("stampHash", stampHash);		
			stampMap.put("stamp", b64Stamp);
			return stampMap;			
        } catch (IOException e) {
        	logger.error("自动生成签章图片失败，错误：" + e.getMessage(),e);
			throw new SealServiceException("自动生成签章图片失败，错误：" + e.getMessage());
		}		
	}
	/**
	 * 
	 * select sealServerCertificateModel
	 * @param sscID
	 */
	public SealServerCertificateModel selectSealServerCertificateModel(Integer sscID) {
		return sealServerCertificateMapper.selectSealServerCertificate(sscID);
	}

	/**
	 * 
	 * select sealServerCertificate
	 * @param sscID
	 */
	public SealServerCertificateVO selectSealServerCertificate(Integer sscID) {
		SealServerCertificateModel cm = sealServerCertificateMapper.selectSealServerCertificate(sscID);
		// Returns null rather than throwing when the id has no row.
		return (cm == null) ? null : cm.toVO();
	}
	
	/**
	 * A missing row yields null, while status 0 (refused with a message saying the certificate is
	 * cancelled) and status 2 (already bound) raise InvalidOperationException.
	 */
	public SealServerCertificateVO selectSealServerCertificateForBindingStamp(Integer sscID) throws InvalidOperationException{
		SealServerCertificateModel cm = sealServerCertificateMapper.selectSealServerCertificate(sscID);
		if (cm == null) {
			return null;
		}
		if (cm.getStatus() == 0) {
			throw new InvalidOperationException("该证书已注销，不可绑定印章");
		}
		if (cm.getStatus() == STATUS_CERTIFICATE_WITH_STAMP_OK) {
			throw new InvalidOperationException("该证书已绑定印章，请勿重复绑定！");
		}
		return cm.toVO();
	}
	
	/**
	 * List all sealServerCertificate 
	 * @return
	 * */
	public List<SealServerCertificateVO> selectAllSealServerCertificate(final DataTableCriterias dtc) {
		List<SealServerCertificateVO> sscs = new ArrayList<SealServerCertificateVO>();

		Map<String, Object> paraMap = new HashMap<String, Object>();

		/*
		 * check whether the dtc exists or not, return empty result if not
		 * exists.
		 * */

		if (dtc != null) {
			// consider paging parameters
			paraMap.put("limit", dtc.getLength());
			paraMap.put("offset", dtc.getStart());
			Map searchMap = dtc.getSearch();
			Object keyWordObj = searchMap.get(DataTableCriterias.SearchCriterias.value);
			if (keyWordObj != null) {
				String keyWord = (String) keyWordObj;
				// Keywords of one character are ignored: "a" adds no filter, while "ab" is passed
				// through toFuzzyQuery as "keyWord".
				if (keyWord.length() > 1) {
					paraMap.put("keyWord", toFuzzyQuery(keyWord));
				}
			}
			// The count query uses the same parameter map as the page query, so the total reflects
			// the keyword filter; the page query is skipped when the count is zero.
			int totalCount = sealServerCertificateMapper.countAll(paraMap);
			dtc.setTotalCount(totalCount);

			if (totalCount > 0)	{
				List<SealServerCertificateModel> sealServerCertificateModels = sealServerCertificateMapper.selectAll(paraMap);
				for (SealServerCertificateModel cm : sealServerCertificateModels) {
					sscs.add(cm.toVO());
				}
			}
		}
		return sscs;
	}
	
	
	/*
	 * select all certificate canbe binding stamp
	 * */
	public List<SealServerCertificateVO> selectAllForBinding() throws CAServiceException {
		// An empty or null result is treated as an error, so callers get either at least one
		// certificate or CAServiceException.
		List<SealServerCertificateModel> cms = sealServerCertificateMapper.selectAllSealServerCertificateForMapping();
		if (cms == null || cms.size() < 1) {
			throw new CAServiceException("未发现签章服务证书，请先添加一个");
		}

		List<SealServerCertificateVO> sscvs = new ArrayList<SealServerCertificateVO>();
		for (SealServerCertificateModel cm : cms) {
			sscvs.add(cm.toVO());
		}
		return sscvs;
	}
		
	
	public void updateCA(SealServerCertificateForm form) throws CAServiceException {
		try {
			// The form is parsed and validated before the existing row is looked up, so bad
			// certificate or key input is reported even for an id that does not exist.
			SealServerCertificateModel cm = buildSealServerCertificateModel(form);
			cm.setID(form.getID());
			cm.setCreateBy(form.getCreateBy());
			SealServerCertificateModel oldCA = sealServerCertificateMapper.selectSealServerCertificate(form.getID());
			if (oldCA == null) {
				// Thrown inside the try, so the catch below rewraps it as CAServiceException like
				// every other failure.
				throw new NoResultFoundException("未查询到匹配结果");
			}
			// Overrides the STATUS_CERTIFICATE_OK set by the builder, so editing a certificate
			// does not drop an existing stamp binding.
			cm.setStatus(oldCA.getStatus());
			sealServerCertificateMapper.updateSealServerCertificate(cm);
		} catch (Exception e) {
			logger.debug("更新签章服务证书异常：" + e.getMessage(), e);
			throw new CAServiceException("更新签章服务证书失败，原因：" + e.getMessage());
		}
	}
	
	/**
	 * 
	 * @param form
	 * @throws CAServiceException
	 */
	public void addNewSealServerCertificate(SealServerCertificateForm form) throws CAServiceException {
		try {
			SealServerCertificateModel cm = buildSealServerCertificateModel(form);
			sealServerCertificateMapper.insertSealServerCertificate(cm);
			// The operation log is written only after the insert returns; any failure skips it and
			// surfaces as CAServiceException.
			logService.logCAOperation("添加签章证书服务", "成功", cm.getAliasName(), cm.getID(), form.getCreateBy(), form.getRemoteAddress());
		} catch (Exception e) {
			logger.debug("添加签章服务证书异常：" + e.getMessage(), e);
			throw new CAServiceException("添加签章证书服务失败！原因：" + e.getMessage());
		}
    }
	/**
	 * 根据添加签章证书表单 生成 SealServerCertificate 对象（入库或更新专用）
	 * @param form
	 * @return
	 * @throws CertificateException
	 * @throws InvalidKeyException
	 * @throws KeyStoreException
	 */
	private SealServerCertificateModel buildSealServerCertificateModel(SealServerCertificateForm form) 
			throws CertificateException, InvalidKeyException, KeyStoreException {
		int signMode = form.getSignMode();
		SealServerCertificateModel cm = new SealServerCertificateModel();
        String certificateValue = null;
        X509Certificate x509Certificate = null;
        // Every built model starts at STATUS_CERTIFICATE_OK; updateCA keeps the stored status instead.
        cm.setStatus(STATUS_CERTIFICATE_OK);
        cm.setAliasName(form.getAliasName());
        cm.setSignMode(signMode);
        cm.setDigestAlgorithm(form.getDigestAlgorithm());
        cm.setCreateBy(form.getCreateBy());
		// Mode 1 keeps no private key; the certificate is stored alongside the PCS service URL,
		// key ID and PIN as JSON.
		if (signMode == 1) {
			certificateValue = form.getCertificate();
			x509Certificate = CertificateConverter.fromBase64(certificateValue);			
			String pcsService = form.getPcsUrl();
            String pcsKeyID = form.getPcsKeyID();
            String pcsKeyPin = form.getPcsKeyPin();
            PCSModel pm = new PCSModel(pcsService, pcsKeyID, pcsKeyPin);
            cm.setParameter(toJson(pm));
		} else if (signMode == 2) {
			String privateKey = form.getPrivateKey();
			certificateValue = form.getCertificate();
            x509Certificate = CertificateConverter.fromBase64(certificateValue);
            CertificateAndKeyModel ckm = validateCertificateAndPrivateKey(certificateValue,privateKey);
            cm.setParameter(toJson(ckm));
		} else {
			CommonsMultipartFile pfxFile = form.getPfxFile();			
			byte[] pfxBinary = pfxFile.getBytes();
			CertificateAndKeyModel ckm = loadPfxFile(pfxBinary,form.getPin());
			certificateValue = ckm.getCertificate();
			cm.setParameter(toJson(ckm));//json format
			x509Certificate = CertificateConverter.fromBase64(certificateValue);
		}
		// Subject, issuer, SHA-1 fingerprint and key algorithm are all taken from the parsed
		// certificate, so they stay consistent with the stored certificate text.
		cm.setSubject(CertificateStandardizedUtil.getSubject(x509Certificate));
        cm.setIssuer(CertificateStandardizedUtil.getIssuer(x509Certificate));
        cm.setFingerprint(CertificateUtil.getSHA1FingerPrint(x509Certificate));
        cm.setCertificate(certificateValue);
        cm.setAlgo(x509Certificate.getPublicKey().getAlgorithm());
        return cm;
	}
	
	/**
	 * Reads a PFX in two ways: first as standard PKCS#12 through the BC provider, then, on any
	 * exception, with SM2Pfx. KeyStoreException is raised only when both fail.
	 */
	private CertificateAndKeyModel loadPfxFile(byte[] pfxBinary,String pin) throws KeyStoreException {
		CertificateAndKeyModel ckm = new CertificateAndKeyModel();
		// A null PIN becomes an empty one so that toCharArray below cannot throw.
		if(null==pin){pin="";}
        String b64Certificate=null,b64PrivateKey=null;
        X509Certificate x509Certificate=null;
        PrivateKey privateKey = null;
       
        try {
			 PKIKeyStore pkiKeyStore = new PKIKeyStore("PKCS12", "BC");
			 pkiKeyStore.loadKeyStore(new ByteArrayInputStream(pfxBinary), pin.toCharArray());
             x509Certificate = pkiKeyStore.getCertificate();
             privateKey = pkiKeyStore.getPrivateKey();
             b64Certificate = Base64.encodeBase64String(x509Certificate.getEncoded());
 			 // The private key is stored only in the form returned by encryptPrivateKey, never as
 			 // its raw encoding.
 			 b64PrivateKey = encryptPrivateKey(privateKey.getEncoded());
		} catch (Exception e) {
			 logger.debug(e.getMessage(), e);
			 // The fallback parser gets the same bytes and PIN, because the first attempt read
			 // from its own stream copy.
			 SM2Pfx sm2Pfx = new SM2Pfx();
			 try {
				sm2Pfx.loadKeyStore(pfxBinary, pin.toCharArray());
				x509Certificate  = sm2Pfx.getX509Certificate();
				privateKey  = sm2Pfx.getPrivateKey();
				b64Certificate = Base64.encodeBase64String(x509Certificate.getEncoded());
	 			b64PrivateKey = encryptPrivateKey(privateKey.getEncoded());
			} catch (Exception e1) {
				logger.debug("[loadPfxFile] failed,"+e1.getMessage(), e1);
				throw new KeyStoreException("解析PFX失败");
			}
		 }
		// The certificate is kept as Base64 of its DER encoding, which
		// buildSealServerCertificateModel then parses again with fromBase64.
		ckm.setCertificate(b64Certificate);
		ckm.setPrivateKey(b64PrivateKey);
		return ckm;
	}
	
	/**
	 * 验证数字证书和私钥
	 * 
	 * @param b64Certificate
	 * @param b64PrivateKey
	 * @return
	 * @throws InvalidKeyException
	 * @throws CertificateException
	 */
	private CertificateAndKeyModel validateCertificateAndPrivateKey(String b64Certificate,
			String b64PrivateKey) throws InvalidKeyException, CertificateException {
		CertificateAndKeyModel ckm = new CertificateAndKeyModel();
		X509Certificate x509Certificate = null;
		try {
			// 转base64
			b64Certificate = Base64.isBase64(b64Certificate) ? b64Certificate : PEMUtil.toBase64String(b64Certificate);
			b64PrivateKey = Base64.isBase64(b64PrivateKey) ? b64PrivateKey : PEMUtil.toBase64String(b64PrivateKey);
			// certificate
			x509Certificate = CertificateConverter.fromBase64(b64Certificate);
			/**
			 * rsa sign test or sm2 public key test
			 */
			if (x509Certificate.getPublicKey().getAlgorithm().equals("RSA")) {
				// A fixed sample message is signed with the private key and verified with the
				// certificate's public key; a failed verify means the two do not belong together.
				String data = "123abc";
				PrivateKey privateKey = PrivateKeyBuilder.buildPrivateKey(b64PrivateKey);
				SparkSignature signature = SparkSignature.getInstance("SHA1WITHRSA");
				signature.initSign(privateKey);
				signature.update(data.getBytes());
				byte[] signatureBinary = signature.sign();
				signature = SparkSignature.getInstance("SHA1WITHRSA");
				signature.initVerify(x509Certificate);
				signature.update(data.getBytes());
				if (!signature.verify(signatureBinary)) {
					throw new InvalidKeyException("证书和私钥不匹配！");
				}
			} else {
				// For non-RSA keys the public point is derived from the private key and compared
				// with the certificate's point Q. A certificate key that is not an SM2BCPublicKey
				// fails the cast, which the generic catch below reports as a mismatch.
				SparkECPrivateKey sparkECPrivateKey = PrivateKeyBuilder.buildSparkECPrivateKey(b64PrivateKey);
				BCECPublicKey bcecPublicKey = sparkECPrivateKey.getECPublicKey();
				SM2BCPublicKey sm2PublicKey = (SM2BCPublicKey) x509Certificate.getPublicKey();
				ECPoint q1 = bcecPublicKey.getQ();
				ECPoint q2 = sm2PublicKey.getQ();
				if (!q1.equals(q2)) {
					throw new InvalidKeyException("证书和私钥不匹配！");
				}
			}
			
			ckm.setCertificate(b64Certificate);
			// The key is decoded from Base64 to bytes before encryption, matching what loadPfxFile
			// passes from getEncoded.
			ckm.setPrivateKey(encryptPrivateKey(Base64.decodeBase64(b64PrivateKey)));
			return ckm;
		} catch (CertificateException e) {
			logger.error("[validateCertificateAndPrivateKey] failed,"+e.getMessage(), e);
			throw new CertificateException("证书解析失败！");
		} catch (Exception e) {
			logger.error("[validateCertificateAndPrivateKey] failed,"+e.getMessage(), e);
			throw new InvalidKeyException("证书和私钥不匹配！");
		}
	}
	
}
