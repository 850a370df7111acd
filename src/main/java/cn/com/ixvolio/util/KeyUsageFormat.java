/*
 * Builds X.509 key-usage bit masks from caller input. One overload ORs raw integer flags together,
 * and the other maps nine booleans to the BouncyCastle KeyUsage constants. Bad input is reported
 * as BadFormParameterException.
 */
package cn.com.ixvolio.util;

import cn.com.ixvolio.ecms.exception.BadFormParameterException;

import org.bouncycastle.asn1.x509.KeyUsage;

/**
 * keyUsage角色权限格式
 */
public class KeyUsageFormat {
  /**
   * 将位数组按位或合并为int
   *
   * @param keyUsage
   *            KeyUsage配置参数
   * @throws BadFormParameterException 参数错误
   */
  public static int formatKeyUsage(Integer[] keyUsage) throws BadFormParameterException {
    // An empty array returns 0, and repeated flags change nothing because OR is idempotent.
    int result = 0;

    try {
      // A null array or a null element throws while unboxing, and the catch turns that into
      // BadFormParameterException.
      for (Integer role : keyUsage) {
        result = result | role.intValue();
      }
    } catch (Exception e) {
      throw new BadFormParameterException("invalid role parameter", e);
    }

    return result;
  }

  /**
   * 根据位标志位形成KeyUsage
   *
   * @param ku
   *            ku[0]数字签名
   *            ku[1]不可否认性
   *            ku[2]密钥加密
   *            ku[3]数据加密
   *            ku[4]密钥协商
   *            ku[5]密钥证书签名
   *            ku[6]CRL签名
   *            ku[7]仅加密
   *            ku[8]仅解密
   * @throws BadFormParameterException 非法的KeyUsage
   */
  public static int formatKeyUsage(boolean[] ku) throws BadFormParameterException {
    // Exactly nine flags are required, and null is rejected. For example, setting only ku[0] and
    // ku[5] returns digitalSignature | keyCertSign.
    if (null != ku && ku.length == 9) {
      int keyUsage = 0;

      if (ku[0])
        keyUsage |= KeyUsage.digitalSignature;
      if (ku[1])
        keyUsage |= KeyUsage.nonRepudiation;
      if (ku[2])
        keyUsage |= KeyUsage.keyEncipherment;
      if (ku[3])
        keyUsage |= KeyUsage.dataEncipherment;
      if (ku[4])
        keyUsage |= KeyUsage.keyAgreement;
      if (ku[5])
        keyUsage |= KeyUsage.keyCertSign;
      if (ku[6])
        keyUsage |= KeyUsage.cRLSign;
      if (ku[7])
        keyUsage |= KeyUsage.encipherOnly;
      if (ku[8])
        keyUsage |= KeyUsage.decipherOnly;

      return keyUsage;
    } else {
      throw new BadFormParameterException("非法的KeyUsage");
    }
  }
}
