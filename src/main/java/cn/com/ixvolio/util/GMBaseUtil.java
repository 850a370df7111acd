/*
 * Registers the Bouncy Castle JCA provider once, when this class initializes.
 */
package cn.com.ixvolio.util;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 提供国密的基本的工具类
 */
public class GMBaseUtil {
  
  static{
    // Appended at lowest priority; a second add of the same provider is ignored.
    Security.addProvider(new BouncyCastleProvider());
  }
}
