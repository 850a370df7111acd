/*
 * Result holder returned by FileCryptoEngine.generateKeyPair, pairing a java.security.KeyPair with
 * the engine's getType label. keyPairId is not set there and stays null unless a caller sets it.
 */
package cn.com.ixvolio.ecms.pki.engine;

import java.security.KeyPair;

public class EngineKeyPair {
    String engineType;
    private KeyPair keyPair;
    private String  keyPairId;

    public String getEngineType() {
        return engineType;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public String getKeyPairId() {
        return keyPairId;
    }

    public void setKeyPairId(String keyPairId) {
        this.keyPairId = keyPairId;
    }
}
