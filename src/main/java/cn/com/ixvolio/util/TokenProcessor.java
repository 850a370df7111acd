/*
 * Lazily creates one shared instance through double-checked locking on a volatile field.
 * generateToken prints a random long and drops its first character, which is the minus sign or a
 * leading digit.
 */
package cn.com.ixvolio.util;

import java.security.SecureRandom;

/**
 * 随机令牌生成器
 */
public class TokenProcessor {
  private static volatile TokenProcessor instance;
  private static SecureRandom random = new SecureRandom();

  private TokenProcessor() {
    random = new SecureRandom();
  }

  public static TokenProcessor getInstance() {
    if (instance == null) {
      synchronized (TokenProcessor.class) {
        if (instance == null) {
          instance = new TokenProcessor();
        }
      }
    }

    return instance;
  }

  /**
   * 随机生成
   */
  public String generateToken() {
    long r = random.nextLong();

    return String.valueOf(r).substring(1);
  }
}
