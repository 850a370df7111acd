package cn.com.ixvolio.ecms.api;

import static org.junit.Assert.*;

import cn.com.ixvolio.ecms.ca.util.SerialNumberGenerator;
import cn.com.ixvolio.util.CipherUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The main methods of CipherUtils and SerialNumberGenerator, run as they are.
 */
public class MainMethodsTest {

	@Test
	public void cipherUtilsMainEncryptsAndDecryptsItsSample() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			CipherUtils.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = new String(printed.toByteArray(), StandardCharsets.UTF_8).split("\\r?\\n");
		assertEquals(2, lines.length);
		String cipherText = lines[0], plainText = lines[1];
		assertTrue(plainText.startsWith("7fcdb47123c1b5cb"));
		// hex of whole 8-byte DESede blocks, longer than the text (base64 grows it)
		assertTrue(cipherText.matches("([0-9a-f]{16})+"));
		assertTrue(cipherText.length() > 2 * plainText.length());
		CipherUtils cu = new CipherUtils("123", "123");
		assertEquals(cipherText, cu.encrypt(plainText));
		assertEquals(plainText, cu.decrypt(cipherText));
		assertNotEquals(cipherText, new CipherUtils("123", "124").encrypt(plainText));
	}

	/**
	 * The main method looks for a serial number longer than 24 hex digits, printing every 100000th
	 * try; the numbers are below 2^96, so it only counts. It runs in its own process, stopped after
	 * three counts.
	 */
	@Test
	public void serialNumberGeneratorMainNeverFindsALongerNumber() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String classes = new File(SerialNumberGenerator.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Process p = new ProcessBuilder(java, "-cp", classes, SerialNumberGenerator.class.getName()).redirectErrorStream(true).start();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
			for (int i = 1; i <= 3; i++) {
				assertEquals(String.valueOf(i * 100000), in.readLine());
			}
			assertTrue(p.isAlive());
		} finally {
			p.destroyForcibly().waitFor();
		}
	}
}
