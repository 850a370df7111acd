// Stands in for the maker's crypto library class of this name: a JCA KeyStore (PKCS#12 through the
// BouncyCastle provider "BC") holding one private key entry.
package cn.com.ixvolio.jcee.common.impl.pkcs12;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class PKIKeyStore {

	static {
		Security.addProvider(new BouncyCastleProvider());
	}

	private final KeyStore keyStore;

	private String alias;

	private char[] pin;

	public PKIKeyStore(String type, String provider) throws KeyStoreException, NoSuchProviderException {
		this.keyStore = KeyStore.getInstance(type, provider);
	}

	/** Loads the store and picks its first private key entry. */
	public void loadKeyStore(InputStream in, char[] pin) throws IOException, GeneralSecurityException {
		keyStore.load(in, pin);
		this.pin = pin;
		for (Enumeration<String> aliases = keyStore.aliases(); alias == null && aliases.hasMoreElements();) {
			String name = aliases.nextElement();
			if (keyStore.isKeyEntry(name)) {
				alias = name;
			}
		}
		if (alias == null) {
			throw new KeyStoreException("no private key entry in the key store");
		}
	}

	public X509Certificate getCertificate() throws KeyStoreException {
		return (X509Certificate) keyStore.getCertificate(alias);
	}

	public PrivateKey getPrivateKey() throws GeneralSecurityException {
		return (PrivateKey) keyStore.getKey(alias, pin);
	}
}
