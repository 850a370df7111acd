/*
 * Encrypts and decrypts business data with Triple DES in CBC mode without padding, using a key
 * derived from an appKey and appSecret pair and a fixed IV. encrypt Base64-encodes the text, pads
 * it with spaces to a multiple of 8 bytes, encrypts it and returns lowercase hex. decrypt reverses
 * these steps. Each call builds its own Cipher, so instances share only the key and the IV.
 */
package cn.com.ixvolio.util;

import cn.com.ixvolio.jcee.utils.StringConverter;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.codec.digest.DigestUtils;

public class CipherUtils {

  private final String KeyAlgo = "DESede";
  private final static String CryptoAlgo = "DESede/CBC/NoPadding";

  /**
   * The IV string has 8 ASCII characters, so it yields the 8-byte IV that the 8-byte DESede block
   * size requires.
   */
  private final IvParameterSpec ivParam = new IvParameterSpec("17685F2F".getBytes());
  private SecretKey cryptoKey = null;

  /**
   * 根据appKey和appSecret生成加解密密钥
   */
  public CipherUtils(String appKey, String appSecret) {

    // MD5 yields 16 bytes, and their Base64 text is 24 ASCII bytes (16 bytes → 6 groups of 4
    // characters, with two '=' pad characters). That matches the 24-byte DESede key length, so the
    // same appKey and appSecret always produce the same key.
    byte[] key = Base64.encodeBase64(DigestUtils.md5((appKey + appSecret)));

    cryptoKey = new SecretKeySpec(key, KeyAlgo);
  }

  /**
   * 对业务数据加密，加密算法为 DESede/CBC/NoPadding，不足8字节的部分以空格补齐
   *
   * @param plainText 待加密的原始业务数据
   * @return 加密结果
   * @throws GeneralSecurityException
   */
  public String encrypt(String plainText) throws GeneralSecurityException {
    String cipherText = null;

    // The Base64 step turns any input into ASCII, so the UTF-8 length used for padding equals the
    // character count.
    String base64PlainText = Base64.encodeBase64String((plainText.getBytes()));
    try {
      // 得到加密对象Cipher
      Cipher cipher = Cipher.getInstance(CryptoAlgo);
      // 设置工作模式为加密模式，给定密钥和向量
      cipher.init(Cipher.ENCRYPT_MODE, cryptoKey, ivParam);
      // 当字符串长度不为8的整数倍时
      int remainder = StringUtils.getBytesUtf8(base64PlainText).length % 8;
      StringBuilder buff = new StringBuilder(base64PlainText);
      // NoPadding needs whole 8-byte blocks. For example, a 20-character Base64 string has
      // remainder 4 and gets 4 spaces, giving 24 bytes and three blocks.
      if (remainder != 0) {
        for (int i = 0; i < 8 - remainder; i++) {
          buff.append(" ");
        }
      }
      // 加密
      byte[] binaryCipherText = cipher.doFinal(buff.toString().getBytes());
      // 返回加密后的数据
      cipherText = StringConverter.toHexadecimal(binaryCipherText).toLowerCase();
    } catch (Exception e) {
      // Any failure, including a bad key or IV, is wrapped into GeneralSecurityException with the
      // cause kept.
      throw new GeneralSecurityException("加密失败", e);
    }

    return cipherText;
  }

  /**
   * 对业务数据解密，解密算法为 DESede/CBC/NoPadding
   *
   * @param cipherText 待解密的密文数据
   * @return 解密结果
   * @throws GeneralSecurityException
   */
  public String decrypt(String cipherText) throws GeneralSecurityException {
    // Upper-cases the hex text before StringConverter turns it into bytes, so the lowercase output
    // of encrypt can be passed straight back.
    return decrypt(StringConverter.toBinary(cipherText.toUpperCase()));
  }

  /**
   * 对业务数据解密，解密算法为 DESede/CBC/NoPadding
   *
   * @param content 待解密的密文数据
   * @return 解密结果
   * @throws GeneralSecurityException
   */
  private String decrypt(byte[] content) throws GeneralSecurityException {
    // Decrypts whole blocks with the same key and IV, then Base64-decodes the result and reads the
    // bytes as UTF-8.
    String plainText = null;

    try {
      // 得到解密对象Cipher
      Cipher cipher = Cipher.getInstance(CryptoAlgo);
      // 设置工作模式为解密模式，给定密钥和向量
      cipher.init(Cipher.DECRYPT_MODE, cryptoKey, ivParam);
      // 解密
      byte[] plainContent = cipher.doFinal(content);
      // 返回解密后的结果
      plainText = StringUtils.newStringUtf8(Base64.decodeBase64(plainContent));
    } catch (Exception e) {
      throw new GeneralSecurityException("解密失败", e);
    }

    return plainText;
  }

  /**
   * Round-trips a long hex string through encrypt and decrypt with the key pair "123"/"123" and
   * prints both results.
   */
  public static void main(String[] args) throws Exception {
    CipherUtils cu = new CipherUtils("123", "123");
    String data =
        "7fcdb47123c1b5cb0eb76870e9f89efb91064d61887f62f4fe2dde4e02b1152a93edef3924ffd1fb1814ea70f535a54694e370dbfe844e45c5c3d924c368923d40126966bef3a5ecb8e5e08a2d8e9c45725a329ac787583a40cf377c9b71d79e8f9c6c4289bdf741ef2b52523b6aeb8b1296c0c65555769178e5c7615286bb24f102653e8eb94eb493af1b1198acb4023b81b0c83dcb1e190985f2a0a24bed5ea99e01af76fdfd5b91d6e290746cb0b1064342dc41d92b803d6bb7da67bf7c20e84138b528bd1ad6ae8eb1ed17ac13bed043df3823f1090fd9c59569e2f0b34f39b22dadbcea5a0c109bbdcde712e20ffc2d6d01a71d02f8c785de203274d6695a48fd33419bf312eeb5a93dec2e7ede5ccbf6a2cf7df4f21d098eaf54e41c915891687971a0ff83c88da36aef76c4f860c0459ef69834bfb60ffed714773802332c97940861765fc985ea49501b0721ec8605e998f1a8ca06226cc1bfc8830b6154ebffb3ba989bfc6366e6498dd76efe983e252c31abf1330395efce95cbaa0e12317a8cb3eb9727568c934a31c0ee1deb9f0c76da32a5cafdf880da1fe899c0b50557d4b082b7dde8271c0656e2d5c6003def19b43a168b4e91e6bc6cb373ffefea11fb5c9d673521a3523f8c0d9d154a421a5d8a105493a7e939f00934ca17595f934642949f54c32c4a8483b69eaf0519f5f5ef3dcc2da3f4649c7bde067f77ef2150af58cf250a3af81ff2c0d27c2b862c8c021e0621092ffafa195d1fdf97839064e742abe49ae869ce5e09818c6bb7a9b8732f6fb66b4949471221b851c548ca62ee31e746f404dc51664e09e21ae88016f93a30fbae3df26310b80f95149e1d4c2f01f142443104511ffedea9618f580d428a47844ebe4e5242bddfcf9285dbd58b7b4e90854759bf66d7c27ff47a8cfb87e842cb4061484e4f1699ff3e4027269b2c0ac54bdc8f928eb3913b41b7464b6be8b6605ee1f4f0247c8073d955dd22fccd7a7917b9d7b21fab85ab4d1ca121a36a981520c867184146cb848448469d1fa9ebf2b1dda5bf54d7944f5288c301acda37de20cbc106246c395cb8cb395ff9c0fe5290ba0b511f5103d8536a35ebfe26875ec4feff7f6598da9f71aae34a10d9ab06a6b55249737f6cc4094caaa4408757c5e1d8cd45a4bb34460cd1e3f4160216b8f3149b94f3acde290f3d43dbf9dc550b71365425f5d95782226d759303c980592fa371cda099e054b2815cdde605e6f550e65af6508ce82c0e29edb7324676c808797cd49030833f7d8dbf03bf91b7185f418ee1f34ef63b5ba51441a1bf369d1b7adaf0534604610bc93f2c4987bfbda06ea6537a4a1160e3e229bb28805b7e4d94533daaae7963da1611b21d8fc60799c384e9cdf23dfa851fa0f44c";

    String cipherData = cu.encrypt(data);
    System.out.println(cipherData);

    System.out.println(cu.decrypt(cipherData));
  }
}
