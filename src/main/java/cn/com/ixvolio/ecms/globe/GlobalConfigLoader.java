/*
 * Loads the license, the host MAC address, seal parameters and platform info through
 * SystemSettingService and keeps them in one shared instance. The license counts as valid only if
 * its serial number equals the MAC address and the current time lies inside its validity window.
 * Calling reload() reads everything again, and the getters return whatever the last load stored.
 */
package cn.com.ixvolio.ecms.globe;

import cn.com.ixvolio.ecms.context.SpringContextHolder;
import cn.com.ixvolio.ecms.exception.LicenseException;
import cn.com.ixvolio.ecms.license.LicenseEntity;
import cn.com.ixvolio.ecms.mybatis.model.PlatformInfoModel;
import cn.com.ixvolio.ecms.service.SystemSettingService;
import cn.com.ixvolio.ecms.web.vo.SealParametersVO;
import cn.com.ixvolio.jcee.common.base.util.DateTimeConverter;

import java.util.Date;

public class GlobalConfigLoader {
	
	private SystemSettingService settingService;
	
	private static GlobalConfigLoader instance;

	private LicenseEntity license = null;
	
	private String macAddress = null;
	
	private boolean licenseValid = false;
	
	private long notBefore = 0;

	private long notAfter = 0;
	
	private String validityNotBefore;
	
	private String validityNotAfter;
	
	private Integer allocatedNumber = null;
	
	private PlatformInfoModel pim = null;
	
	private SealParametersVO sealParameters;
	
	private boolean unlimited = false;

	/**
	 * Needs the Spring context to be ready, because it looks up the settings service by bean name
	 * before the first reload.
	 */
	private GlobalConfigLoader() {
		
		settingService = (SystemSettingService) SpringContextHolder.getBean("systemSettingService");

		reload();
	}
	
	public static GlobalConfigLoader getInstance() {
		
		if (instance == null) {
			
			synchronized (GlobalConfigLoader.class) {
				
				instance = new GlobalConfigLoader();
			}
		}
		
		return instance;
	}
	
	/**
	 * 重新加载方法
	 */
	public void reload() {
		
		macAddress = settingService.getNetworkInterfaceMacAddress();

		try {
			license = settingService.getLicense();
		} catch (LicenseException e) {
			e.printStackTrace();
		}

		// checkLicenseValid also sets notBefore, notAfter, the formatted dates and unlimited, but
		// only after the serial number matches the MAC address.
		licenseValid = license != null && checkLicenseValid();
		
		if (license != null) {
			
			String an = license.getAllocatedNumber();
			
			if (an != null && !"".equals(an)) {
				
				if ("unlimited".equals(an)) {
					
					// The text "unlimited" becomes the marker value -1024. Other text must parse
					// as an integer. If the text is null or empty, the previous value stays.
					allocatedNumber = -1024;
				} else {
					
					allocatedNumber = Integer.parseInt(an);
				}
			}
		}
		
		sealParameters = settingService.selectSealParameters();
		
		pim = settingService.selectPlatformInfo();
	}
	
	public boolean isLicenseValid() {
		return licenseValid;
	}
	
	/**
	 * Checks the given date against the window that the last successful check stored, and returns
	 * false while either bound is still zero.
	 */
	public boolean isLicenseValid(Date date) {
		
		if (isUnlimited()) {
			return true;
		}
		
		if (notBefore == 0 || notAfter == 0) {
			return false;
		}
		
		long current = date.getTime();
		
		return current >= notBefore && current <= notAfter;
	}

	private boolean checkLicenseValid() {

		if (license == null) {
			return false;
		}

		String serialNumber = license.getSerialNumber();
		if (!serialNumber.equals(macAddress)) {
			return false;
		}

		// Both bounds are epoch milliseconds stored as text, and Long.valueOf throws on
		// non-numeric input.
		notBefore = Long.valueOf(license.getNotBefore());
		notAfter = Long.valueOf(license.getNotAfter());
		
		long current = System.currentTimeMillis();
		
		validityNotBefore = DateTimeConverter.formatDate(notBefore, "yyyy-MM-dd HH:mm:ss");
		
		validityNotAfter = DateTimeConverter.formatDate(notAfter, "yyyy-MM-dd HH:mm:ss");
		
		boolean checkResult = current >= notBefore && current <= notAfter;
		
		// 判断是最大授权还是期限授权
		if (checkResult) {
			
			unlimited = isUnlimited(notAfter, current);
		}
		
		return checkResult;
	}
	
	private boolean isUnlimited(long notAfter, long current) {
		
		// Uses whole days and whole years. With 21 years left, 21 > 20 gives unlimited; with
		// exactly 20 years left it does not.
		long validateDays = (notAfter - current) / (24 * 60 * 60 * 1000L);
		
		// 剩余有效期超过 20 年视为永久授权
		return validateDays / 365L > 20L ? true : false;
	}

	/**
	 * Falls back to "ECMS" when there is no platform record or it has no title.
	 */
	public String getPlatformName() {
		
		if (pim == null) {
			return "ECMS";
		}
		
		return	pim.getTitle() != null ? pim.getTitle() : "ECMS";
	}

	public String getValidityNotBefore() {
		return validityNotBefore;
	}

	public String getValidityNotAfter() {
		return validityNotAfter;
	}

	public boolean isUnlimited() {
		return unlimited;
	}

	public Integer getAllocatedNumber() {
		return allocatedNumber;
	}

	public SealParametersVO getSealParameters() {
		return sealParameters;
	}
}
