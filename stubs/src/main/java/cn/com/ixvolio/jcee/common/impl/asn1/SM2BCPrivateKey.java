// Stands in for the maker's crypto library class of this name: an SM2 private key together with
// its public key, encoded as PKCS#8 (PrivateKeyInfo holding an RFC 5915 ECPrivateKey).
package cn.com.ixvolio.jcee.common.impl.asn1;

import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.asn1.sec.ECPrivateKey;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;

public class SM2BCPrivateKey extends ASN1Object {

	private final PrivateKeyInfo keyInfo;

	public SM2BCPrivateKey(BCECPrivateKey privateKey, BCECPublicKey publicKey) {
		PrivateKeyInfo plain = PrivateKeyInfo.getInstance(privateKey.getEncoded());
		ECPrivateKey ecKey = new ECPrivateKey(privateKey.getParameters().getN().bitLength(), privateKey.getD(),
				new DERBitString(publicKey.getQ().getEncoded(false)), null);
		try {
			this.keyInfo = new PrivateKeyInfo(plain.getPrivateKeyAlgorithm(), ecKey);
		} catch (java.io.IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return keyInfo.toASN1Primitive();
	}
}
