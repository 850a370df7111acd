/*
 * Stores and reads system settings as rows of a key-value parameter table, one row per setting
 * key, with structured settings serialized to JSON. Each update method follows the same path:
 * build the value, look the row up by key, insert it if absent or else overwrite its value and
 * timestamp, then write an operation log entry. For platform info, seal parameters and the
 * license, the update then reloads the global configuration. The license path adds a PKCS#7 check:
 * the signature must verify, its signer must match the embedded certificate by serial number and
 * by exact encoding, and the signed JSON's serial number must equal this host's en0 or eth0 MAC
 * address. getLicense repeats those checks every time the stored license is read.
 */
package cn.com.ixvolio.ecms.service;

import cn.com.ixvolio.ecms.exception.LicenseException;
import cn.com.ixvolio.ecms.globe.GlobalConfigLoader;
import cn.com.ixvolio.ecms.license.LicenseEntity;
import cn.com.ixvolio.ecms.mybatis.mapper.ParameterMapper;
import cn.com.ixvolio.ecms.mybatis.model.ParameterModel;
import cn.com.ixvolio.ecms.mybatis.model.PlatformInfoModel;
import cn.com.ixvolio.ecms.mybatis.model.seal.SealParametersModel;
import cn.com.ixvolio.ecms.web.form.ActionForm;
import cn.com.ixvolio.ecms.web.form.PlatformInfoForm;
import cn.com.ixvolio.ecms.web.form.SealParametersForm;
import cn.com.ixvolio.ecms.web.form.localca.EngineForm;
import cn.com.ixvolio.ecms.web.vo.SealParametersVO;
import cn.com.ixvolio.jcee.common.impl.pkcs7.PKCS7Signature;
import cn.com.ixvolio.jcee.common.impl.x509.SM2X509Certificate;
import cn.com.ixvolio.jcee.utils.codec.binary.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Enumeration;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SystemSettingService extends BaseService {
    /**
     * Row IDs in the parameter table; each setting lives under exactly one of these keys, so
     * changing a value here leaves any existing row under the old key unread.
     */
    final String LICENSE = "license_config";
    final String SEAL_PARAMETERS = "seal_parameters";
    final String CRYPTOENGINE_PARAMETERS = "crypto_engine";
    final String PLATFORM_INFO = "platform_info";
    private Logger logger = Logger.getLogger(SystemSettingService.class);

    @Autowired
    private ParameterMapper parameterMapper;
    
    @Autowired
    private OperationLogService logService;
    
    /**
     * Returns null when no platform_info row exists yet; otherwise the stored JSON is parsed into
     * the model.
     */
    public PlatformInfoModel selectPlatformInfo() {
        ParameterModel pm = parameterMapper.selectParameter(PLATFORM_INFO);
        PlatformInfoModel pim = null;
        if( pm != null ) {
            pim = fromJson(pm.getValue(), PlatformInfoModel.class);
        }
        return pim;
    }
    
    /**
     * The form is copied into a fresh model before serializing, so only the model's properties end
     * up in the stored JSON.
     */
    public void updatePlatformInfo( PlatformInfoForm pif ) {
        PlatformInfoModel pim = new PlatformInfoModel();
        copyProperties(pif, pim);
        String paramValue = toJson(pim);
        
        // The lookup decides between insert and update, so repeated saves reuse the one row under
        // this key instead of inserting another.
        ParameterModel pm = parameterMapper.selectParameter(PLATFORM_INFO);
        if( pm == null ) {
            pm = new ParameterModel();
            pm.setID(PLATFORM_INFO);
            pm.setValue(paramValue);
            pm.setUpdateTime(new Timestamp(System.currentTimeMillis()));
            parameterMapper.insertParameter(pm);
        } else {
            pm.setValue(paramValue);
            pm.setUpdateTime(new Timestamp(System.currentTimeMillis()));
            parameterMapper.updateParameter(pm);
        }
        
        // 插入操作日志
        logService.logOperation("设置平台名称",
                                "成功",
                                PLATFORM_INFO,
                                -127,
                                pif.getCreateBy(),
                                pif.getRemoteAddress());
        
        // 重新加载参数
        GlobalConfigLoader globalConfigLoader = GlobalConfigLoader.getInstance();
        // Runs last, after the row has been written and logged, so the reload sees the new value.
        globalConfigLoader.reload();
    }
    
    /**
     * Returns null when the row is missing; the JSON is first parsed into the model, then copied
     * into the view object by matching properties.
     */
    public SealParametersVO selectSealParameters() {
        SealParametersVO spf = null;
        ParameterModel pm = parameterMapper.selectParameter(SEAL_PARAMETERS);
        if( pm != null ) {
            String paramValue = pm.getValue();
            SealParametersModel spm = fromJson(paramValue, SealParametersModel.class);
            spf = new SealParametersVO();
            copyProperties(spm, spf);
        }
        return spf;
    }
    
    /**
     * Returns the raw row; its value is the plain engine-type string written by
     * setupCryptoEngineParameters, not JSON.
     */
    public ParameterModel selectCryptoEngineParameter() {
        return parameterMapper.selectParameter(CRYPTOENGINE_PARAMETERS);
    }
    /**
     * 设置加密引擎类型
     * @param engineForm 加密引擎Form
     */
public void setupCryptoEngineParameters(EngineForm engineForm) {
    // The engine type is stored as-is rather than as JSON, and unlike the other setters this
    // method does not call the global configuration reload.
    String paramValue = engineForm.getEngineType();
    
    ParameterModel pm = parameterMapper.selectParameter(CRYPTOENGINE_PARAMETERS);
    if( null == pm ) {
        pm = new ParameterModel();
        pm.setID(CRYPTOENGINE_PARAMETERS);
        pm.setValue(paramValue);
        pm.setUpdateBy(engineForm.getCreateBy());
        pm.setUpdateTime(new Timestamp(System.currentTimeMillis()));
        parameterMapper.insertParameter(pm);
    }else {
        pm.setValue(paramValue);
        pm.setUpdateBy(engineForm.getCreateBy());
        pm.setUpdateTime(new Timestamp(System.currentTimeMillis()));
        parameterMapper.updateParameter(pm);
    }
    
    // 插入操作日志
    logService.logOperation("设置加密引擎",
            "成功",
            CRYPTOENGINE_PARAMETERS,
            -127,
            engineForm.getCreateBy(),
            engineForm.getRemoteAddress());
}

    
    
    /**
     * Spring's BeanUtils copies same-named, type-compatible properties from the form into the
     * model, which is then serialized as the stored JSON.
     */
    public void updateSealParameters(SealParametersForm spf) {
        SealParametersModel spm = new SealParametersModel();
        BeanUtils.copyProperties(spf, spm);
        String paramValue = toJson(spm);
        
        ParameterModel pm = parameterMapper.selectParameter(SEAL_PARAMETERS);
        if( null == pm ) {
            pm = new ParameterModel();
            pm.setID(SEAL_PARAMETERS);
            pm.setValue(paramValue);
            pm.setUpdateBy(spf.getCreateBy());
            pm.setUpdateTime(new Timestamp(System.currentTimeMillis()));
            parameterMapper.insertParameter(pm);
        }else {
            pm.setValue(paramValue);
            pm.setUpdateBy(spf.getCreateBy());
            pm.setUpdateTime(new Timestamp(System.currentTimeMillis()));
            parameterMapper.updateParameter(pm);
        }
        
        // 插入操作日志
        logService.logOperation("更新签章配置文件",
                                "成功",
                                SEAL_PARAMETERS,
                                -127,
                                spf.getCreateBy(),
                                spf.getRemoteAddress());
        
        // 重新加载参数
        GlobalConfigLoader globalConfigLoader = GlobalConfigLoader.getInstance();
        globalConfigLoader.reload();
    }
    
    /**
     * 返回网卡MAC地址
     * */
    public String getNetworkInterfaceMacAddress() {
        // Stays null if neither named interface exists, if the matched interface reports no
        // hardware address, or if enumeration throws.
        String macAddress = null;
        try {
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
            NetworkInterface ni = null;
            while (netInterfaces.hasMoreElements()) {
                ni = netInterfaces.nextElement();
                // Only interfaces named en0 or eth0 are considered; the first one met ends the
                // loop at the break, even when its hardware address is null.
                if( !ni.getName().equals("en0") && !ni.getName().equals("eth0") ) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if( mac != null ) {
                    StringBuilder sb = new StringBuilder();
                    for(int i = 0; i < mac.length; i++)
                        sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                    macAddress = sb.toString();
                }
                break;
            }
        } catch (SocketException e) {
            logger.error("fail to get network interface mac address", e);
        }
        return macAddress;
    }
    
    
    /**
     * Base64 DER encoding of the one certificate accepted as a license signer; both license
     * methods decode it on every check.
     */
    private final String signer = 
  "MIIDejCCAyCgAwIBAgINAKJJKYkef2bJh3s7xjAKBggqgRzPVQGDdTCBjzELMAkG" +
  "A1UEBhMCQ04xEjAQBgNVBAgUCeaxn+iLj+ecgTESMBAGA1UEBxQJ5Y2X5Lqs5biC" +
  "MSEwHwYDVQQKFBjlhYjlronnp5HmioDmnInpmZDlhazlj7gxETAPBgNVBAMUCFNN" +
  "Ml9ST09UMSIwIAYEVQQtERMYRDUyRUE0OTc4RDA0RkE0Nzc0ODhENzlCMB4XDTEy" +
  "MDgzMTA1NDQzMVoXDTE3MDgzMTA1NDQzMVowgY4xCzAJBgNVBAYTAkNOMRIwEAYD" +
  "VQQIFAnmsZ/oi4/nnIExEjAQBgNVBAcUCeWNl+S6rOW4gjENMAsGA1UEChMEU1lB" +
  "TjEPMA0GA1UECxQG5oqA5pyvMRMwEQYDVQQDFApTTTJfU0VSVkVSMSIwIAYEVQQt" +
  "ERMYRDRGREREOUQyMTNCQjBBOEZBQzFERTY3MFkwEwYHKoZIzj0CAQYIKoEcz1UB" +
  "gi0DQgAEFhmJscbtrjo0O/wAUZnu25+K0xyo3GgKxo+etHUGaUSRCKUKfK3VcXyx" +
  "ShaVJzZiGtqyM91iE049hNua8st1QKOCAV4wggFaMAkGA1UdEwQCMAAwIQYJYIZI" +
  "AYb4QgENBBQWEk5FVE9ORSBjZXJ0aWZpY2F0ZTAdBgNVHQ4EFgQUJ8/mJkoLRm/d" +
  "wXi9nByi1L/OhdEwgcgGA1UdIwSBwDCBvYAUnCTe//fAFyd6C9pIz8dGAX1elBWh" +
  "gZWkgZIwgY8xCzAJBgNVBAYTAkNOMRIwEAYDVQQIFAnmsZ/oi4/nnIExEjAQBgNV" +
  "BAcUCeWNl+S6rOW4gjEhMB8GA1UEChQY5YWI5a6J56eR5oqA5pyJ6ZmQ5YWs5Y+4" +
  "MREwDwYDVQQDFAhTTTJfUk9PVDEiMCAGBFUELRETGEQ1MkVBNDk3OEQwNEZBNDc3" +
  "NDg4RDc5QoINALeOBhmy77mRNTnIazALBgNVHQ8EBAMCBPAwMwYDVR0lBCwwKgYI" +
  "KwYBBQUHAwIGCCsGAQUFBwMEBggrBgEFBQcDCAYKKwYBBAGCNwoDBDAKBggqgRzP" +
  "VQGDdQNIADBFAiEA6YydKSAaax0/nU4AISVlUB+aT/xOi559kKmGpQ6HPfcCIGmE" +
  "swvmns58WOS3WQIgXx1QgcG2ZfVvGMUi95ephLQT";
    
    /**
     * Compares the full DER encodings byte for byte, so a different certificate that reuses the
     * same serial number is still rejected.
     */
    private boolean isLicenseSigner(X509Certificate cert) throws CertificateEncodingException {
        return Arrays.equals(cert.getEncoded(), Base64.decodeBase64(signer));
    }
    
    /**
     * 安装许可证
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateLicense( String b64License, ActionForm af ) throws LicenseException {
        // Any failure inside, including the LicenseExceptions thrown here, is rethrown as a new
        // LicenseException whose message prefixes the cause's message; because the method is
        // transactional with rollbackFor Exception, a failure after the row write rolls that write
        // back.
        try {
            Integer adminID = af.getCreateBy();
            
            SM2X509Certificate x509Certificate = 
                    SM2X509Certificate.decode( Base64.decodeBase64(signer) );

            PKCS7Signature pkcs7Signature = new PKCS7Signature();
            // verify takes the Base64 PKCS#7 text directly; a false result means the signature did
            // not check out, and the license is refused before any content is read.
            boolean result = pkcs7Signature.verify(b64License);
            if( !result ) {
                throw new LicenseException("非法的授权许可");
            }
            
            X509Certificate signer = pkcs7Signature.getSignerCert();
            // Both conditions must hold: the serial number must equal the embedded certificate's,
            // and the full encoding must match via isLicenseSigner.
            if( !signer.getSerialNumber().equals(x509Certificate.getSerialNumber())
                    || !isLicenseSigner(signer) ) {
                throw new LicenseException("非法的授权许可");
            }

            // The signed content is decoded with the platform default charset and parsed as JSON
            // into the license entity.
            byte[] data = pkcs7Signature.getPrimaryContent();
            String lic = new String(data);
            LicenseEntity licenseEntity = fromJson(lic, LicenseEntity.class); 

            // 验证网卡Mac地址
            String myMacAddress = getNetworkInterfaceMacAddress(); 
            // The license's serial number field must equal the formatted MAC string exactly, in
            // the same hyphenated uppercase form such as "0A-1B-FF-...".
            if( !myMacAddress.equals(licenseEntity.getSerialNumber()) ) {
                throw new LicenseException("非法的授权许可");
            }
            
            // The original Base64 PKCS#7 text is stored rather than the parsed JSON, so getLicense
            // can re-verify the signature on every read.
            ParameterModel pm = parameterMapper.selectParameter( LICENSE );
            if( pm == null ) {
                pm = new ParameterModel();
                pm.setID( LICENSE );
                pm.setValue(b64License);
                pm.setUpdateBy(adminID);
                parameterMapper.insertParameter(pm);
            } else {
                pm.setValue(b64License);
                pm.setUpdateBy(adminID);
                pm.setUpdateTime(new Timestamp(System.currentTimeMillis()));
                parameterMapper.updateParameter(pm);
            }
            
            // 插入操作日志
            logService.logOperation("更新许可授权",
                    "成功",
                    LICENSE,
                    -127,
                    adminID,
                    af.getRemoteAddress());
            
            // 重新加载参数
            GlobalConfigLoader globalConfigLoader = GlobalConfigLoader.getInstance();
            globalConfigLoader.reload();
            
        } catch( Exception e ) {
            throw new LicenseException("更新授权许可失败，原因：" + e.getMessage());
        }
    }
    
    /**
     * Returns null when no license row exists; otherwise the stored value goes through the same
     * signature, signer and MAC checks as updateLicense, so a license row copied to a host with
     * another MAC address fails here.
     */
    public LicenseEntity getLicense() throws LicenseException {
        LicenseEntity licenseEntity = null;
        ParameterModel pm = parameterMapper.selectParameter(LICENSE);
        if( pm != null ) {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create(); 

            SM2X509Certificate x509Certificate = null;
            try {
                x509Certificate = SM2X509Certificate.decode( Base64.decodeBase64(signer) );
                
                PKCS7Signature pkcs7Signature = new PKCS7Signature();
                boolean result = pkcs7Signature.verify(pm.getValue());
                 if( !result ) {
                     throw new LicenseException("非法的授权许可");
                 }
                 
                 X509Certificate signer = pkcs7Signature.getSignerCert();
                 if( !signer.getSerialNumber().equals(x509Certificate.getSerialNumber())
                         || !isLicenseSigner(signer) ) {
                     throw new LicenseException("非法的授权许可");
                 }

                 byte[] data = pkcs7Signature.getPrimaryContent();
                 String lic = new String(data);
                 licenseEntity = gson.fromJson(lic, LicenseEntity.class);
                 
                 // 验证网卡Mac地址
                 String myMacAddress = getNetworkInterfaceMacAddress(); 
                 if( !myMacAddress.equals(licenseEntity.getSerialNumber()) ) {
                     throw new LicenseException("非法的授权许可");
                 }
                 
            } catch (Exception e) {
                logger.error("fail to load license. cause:" + e.getMessage());
                // Only the message is logged, but the original exception is passed on as the
                // cause, so callers keep its stack trace.
                throw new LicenseException(e.getMessage(), e);
            }
        }
        return licenseEntity;
    }
    
}
