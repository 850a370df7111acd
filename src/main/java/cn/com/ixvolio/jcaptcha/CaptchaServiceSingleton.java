package cn.com.ixvolio.jcaptcha;

import com.octo.captcha.service.captchastore.FastHashMapCaptchaStore;
import com.octo.captcha.service.image.DefaultManageableImageCaptchaService;
import com.octo.captcha.service.image.ImageCaptchaService;

/**
 * A singleton which "holds" a captchaService instance.
 */
public class CaptchaServiceSingleton {
	private static ImageCaptchaService instance = null;

	/**
	 * Get an instance of the captcha image service.
	 * 
	 * 
	 */
	// 单例模式
	public static synchronized ImageCaptchaService getInstance() {
		// The service is built on the first call and reused afterwards, so every caller shares one
		// captcha store. The store keeps entries at least 180 s and holds up to 100000.
		if (instance == null) {
			// store, engine, min storage delay (s), max store size, store load before garbage collection
			instance = new DefaultManageableImageCaptchaService(
					new FastHashMapCaptchaStore(),
					new TSMPCaptchaImageEngine(), 180, 100000, 75000);
		}
		return instance;
	}
}
