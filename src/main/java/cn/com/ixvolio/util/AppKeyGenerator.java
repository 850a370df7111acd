/*
 * Produces API keys as random decimal strings. genChallengeCode prints a SecureRandom long and
 * drops its first character, and the secret is the Base64 encoding of such a string.
 */
package cn.com.ixvolio.util;

import java.security.SecureRandom;

import org.spongycastle.util.encoders.Base64;

/**
 * 接口密钥生成工具
 */
public class AppKeyGenerator {

  private static SecureRandom random = new SecureRandom();

  /**
   * 生成AppKey
   *
   */
  public static String generateAppKey() {
    return genChallengeCode();
  }

  /**
   * 生成AppSecret
   */
  public static String generateAppSecret() {
    return Base64.toBase64String(genChallengeCode().getBytes());
  }

  /**
   * 随机生成
   */
  private static String genChallengeCode() {
    long r = random.nextLong();
    return String.valueOf(r).substring(1);
  }

}
