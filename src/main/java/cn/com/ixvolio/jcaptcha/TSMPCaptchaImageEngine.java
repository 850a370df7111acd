package cn.com.ixvolio.jcaptcha;

import com.octo.captcha.component.image.backgroundgenerator.BackgroundGenerator;
import com.octo.captcha.component.image.backgroundgenerator.FunkyBackgroundGenerator;
import com.octo.captcha.component.image.color.RandomRangeColorGenerator;
import com.octo.captcha.component.image.fontgenerator.FontGenerator;
import com.octo.captcha.component.image.fontgenerator.RandomFontGenerator;
import com.octo.captcha.component.image.textpaster.RandomTextPaster;
import com.octo.captcha.component.image.textpaster.TextPaster;
import com.octo.captcha.component.image.wordtoimage.ComposedWordToImage;
import com.octo.captcha.component.word.wordgenerator.RandomWordGenerator;
import com.octo.captcha.component.word.wordgenerator.WordGenerator;
import com.octo.captcha.engine.image.ListImageCaptchaEngine;
import com.octo.captcha.image.gimpy.GimpyFactory;

import java.awt.Font;

/**
 * Captcha image engine: four random characters in dark random colours on a noisy background,
 * built only from jcaptcha's own components (no image filters). Answers are case-sensitive, so
 * only lower-case letters and digits that are hard to confuse are used.
 */
public class TSMPCaptchaImageEngine extends ListImageCaptchaEngine {

	@Override
	protected void buildInitialFactories() {
		WordGenerator wordGenerator = new RandomWordGenerator("abcdefhkmnprstuvwxy345678");
		BackgroundGenerator backgroundGenerator = new FunkyBackgroundGenerator(120, 40);
		FontGenerator fontGenerator = new RandomFontGenerator(24, 28, new Font[] {
				new Font("SansSerif", Font.BOLD, 24), new Font("Serif", Font.BOLD, 24), new Font("Monospaced", Font.BOLD, 24) });
		TextPaster textPaster = new RandomTextPaster(4, 4,
				new RandomRangeColorGenerator(new int[] { 0, 100 }, new int[] { 0, 100 }, new int[] { 0, 100 }));
		addFactory(new GimpyFactory(wordGenerator, new ComposedWordToImage(fontGenerator, backgroundGenerator, textPaster)));
	}
}
