// Stands in for the maker's crypto library class of this name: an EC public key on the SM2 curve
// (SpongyCastle BCECPublicKey) that names its algorithm "SM2".
package cn.com.ixvolio.jcee.common.impl.key;

import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;

public class SM2BCPublicKey extends BCECPublicKey {

	private static final long serialVersionUID = 1L;

	public SM2BCPublicKey(BCECPublicKey key) {
		super("SM2", key);
	}
}
