// Replaces the SM2 extension's com.itextpdf.signatures.SM2ExternalDigest (not available): the SM3 digest of
// SM2 signatures comes from the BouncyCastle provider, so this is the BouncyCastle digest under that name.
package com.itextpdf.signatures;

public class SM2ExternalDigest extends BouncyCastleDigest {
}
