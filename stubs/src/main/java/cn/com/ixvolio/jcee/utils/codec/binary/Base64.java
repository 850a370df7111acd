// Stands in for the maker's crypto library class of this name: Base64 over commons-codec, whose
// static encodeBase64/encodeBase64String/decodeBase64 this class inherits.
package cn.com.ixvolio.jcee.utils.codec.binary;

public class Base64 extends org.apache.commons.codec.binary.Base64 {
}
