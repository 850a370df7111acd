/*
 * JUnit test that drives an RA lookup followed by an sce request against the server whose address
 * comes from the unira.url system property. Before each test, two clients are built from that
 * address and one identity certificate and private key. The test fetches the RA by raID and turns
 * its entities whose short name is s_name into name/value maps with generateClient. It then passes
 * those maps and the RA's returned id to sce.
 */
package cn.com.ixvolio;

import cn.com.ixvolio.netone.unixx.unira.sdk.UniraClientOnlineClient;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraClientOnlineRA;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraResponseEntity;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraResponseRA;
import cn.com.ixvolio.netone.unixx.unira.sdk.exception.UniraClientException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * UniRA-SCE客户端API测试类</br>
 * 依赖{@link UniraClientOnlineClient},{@link UniraClientOnlineRA}
 *
 */
public class TestUniraSce {
	/**
	 * Rebuilt by before() ahead of each test, so no state carries over between test methods.
	 */
	private UniraClientOnlineClient uniraClientOnlineClient;
    private UniraClientOnlineRA uniraClientOnlineRA;

	// The UniRA server, set by the test run (the stand-in server of stubs/ on loopback).
	private static final String url = System.getProperty("unira.url");
    /**
     * Base64 certificate text that both clients receive together with identityPrivateKey.
     */
    private static final String identityCert = "MIIDhDCCAu2gAwIBAgINAMhhopdW3thCQAiMQTANBgkqhkiG9w0BAQUFADBZMQswCQYDVQQGEwJDTjEVMBMGA1UEChQM5YWI5a6J56eR5oqAMRAwDgYDVQQDEwdHQVRFV0FZMSEwHwYDVQQLExgxMTM3MDM2Mjk5VTQzQzVDQzBCQjE1NTUwHhcNMTMwNzIzMTYwMDAwWhcNMjMwNzIxMTYwMDAwWjCBhTELMAkGA1UEBhMCQ04xEjAQBgNVBAcUCeWNl+S6rOW4gjEVMBMGA1UEChQM5YWI5a6J5rWL6K+VMRIwEAYDVQQLFAnmioDmnK/pg6gxEzARBgNVBAMTCnRlc3RhZG1pbjIxIjAgBgRVBC0RExhCN0MxMTYyMjIwNDc2NjNGNjQ4NERCMkIwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAK1W0KT0PQ+qJB4w4k1l/dRCYFPT+YkWkGC8n4AIGn85/RlfUjiQiCMWWdwjQStRvrxYf8Hk9I3zpPPaV/TXfQ/1Ct9zPlFaQNXUGpc1ssl8kfoNVpNWoD8HcEORAUUwYq147vheJnJmePDMp/xTakamcbfT7SOHTKVnheD0ugQXAgMBAAGjggEhMIIBHTAJBgNVHRMEAjAAMCEGCWCGSAGG+EIBDQQUFhJORVRPTkUgY2VydGlmaWNhdGUwHQYDVR0OBBYEFGifcxUcx/qbG2146guP4dqS0t3PMIGLBgNVHSMEgYMwgYCAFDm5/uPTxYBpnH0CNy88f5++jOpPoV2kWzBZMQswCQYDVQQGEwJDTjEVMBMGA1UEChQM5YWI5a6J56eR5oqAMRAwDgYDVQQDEwdHQVRFV0FZMSEwHwYDVQQLExgxMTM3MDM2Mjk5VTQzQzVDQzBCQjE1NTWCCQCODShdtZVh5zALBgNVHQ8EBAMCBPAwMwYDVR0lBCwwKgYIKwYBBQUHAwIGCCsGAQUFBwMEBggrBgEFBQcDCAYKKwYBBAGCNwoDBDANBgkqhkiG9w0BAQUFAAOBgQBJ+ctERUfbp02c0UwQ/u4BBt/FZEJVaVsKNCymdUchrPm1Uif6jnOmu+Jn0a0NXAjQfn1iyFlSDuTuoWRQCaHpMLTywFY2JTdZVmSkP+70RG3U6v+VxvQ8E83cgqOE9br0L3FtCtzVKlhw9z3KjA3PwQ1rruldUnnRcnklGcynHA==";
    private static final String identityPrivateKey = "IDENTITY_PRIVATE_KEY_PLACEHOLDER";
    /**
     * Only passed to get(); the later sce call uses the id from the response instead.
     */
    private static final String raID = "c835516f26bd9bc3e3cc977eb415dccc";
    
	/**
	 * A UniraClientException thrown by either constructor fails the test before testRaClientSce
	 * runs.
	 */
	@Before
	public void before() throws UniraClientException {
		uniraClientOnlineClient = new UniraClientOnlineClient(url,identityCert,identityPrivateKey);
		uniraClientOnlineRA = new UniraClientOnlineRA(url,identityCert,identityPrivateKey);
	}

	@Test
	public void testRaClientSce() {
		// Any exception from get, generateClient or sce is printed here and fails the test.
		try {

			// Every later step depends on this response, so it must come first.
			UniraResponseRA uniraResponseRA = uniraClientOnlineRA.get(raID);
			
			// If no entity matches, the list is empty and is still passed to sce.
			List<Map> clientMap = generateClient(uniraResponseRA);
			// The id comes from the fetched RA rather than from raID. The other arguments are
			// fixed literals passed as they stand.
			uniraClientOnlineClient.sce(uniraResponseRA.getId(), clientMap, "skf", "5y", "MIICuzCCAaMCAQAwLjELMAkGA1UEBhMCQ04xETAPBgNVBAoTCEFCQyBsdGQuMQwwCgYDVQQDEwNyc2EwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQChQUOiYuUNSK67QAvR0GN/a410TlNDkAM+PnDs2GjLx6rd6PkuaAq5xJRfa9WXqWb8pDIsYe9XAR5R0Ka64BDeov0cr/euCeOl+gnzqML6tnOyFkSodZjW6xfQOW2rJI9V7chAsybaaNVFla2V1YW2SzMutZWLCQ0EPjvpaBWVOWZbs6i+ODQrjDkoUWAyKrXfIJPouW9mm+uYQygOn9H/N6U7l8gqQI5R4vyNH1GeAUA9x0TleCUPX44nqx/8JyQbHxMvti9R6PRUI5QyT2MjHFI78ihx55eIrUZn262Z4+wV+9VrYl2kN9HzhbEwqKhyR5preyO3Za4+K+2GTWKxAgMBAAGgSDBGBgkqhkiG9w0BCQ4xOTA3MAkGA1UdEwQCMAAwHQYDVR0OBBYEFFbBgi/iolRi68VobNgnSul68zRiMAsGA1UdDwQEAwID+DANBgkqhkiG9w0BAQsFAAOCAQEAcHQLgRCSNfRnsjdZD/41jfumnr3Ec3KhM/gE/w7HC6DUR29pNhjM+vXH/3yJ6SYMnnR+V2Gy1uVh3qA+LMre8EGhhVNE4k16dCp+ERJsRc4UOvPOSnnks82G/WkarGcZMpiLwqfSXE/GexL0V2+ho+LLhnR+iciPZqiB2QCX1iM0rqvQC2HpR6rZ/JsC1WmL3GLmnKgq+RTMBhTxOHJP45MrQO0p7yju/Um4SAWd1hTFOfitvVTvxR8S7f70Zdre6u7NIdlI2TvDLVLqerfOVkzSbYmP3fjWPdGV83ABbNdHqM0VooPI92NtuVwxpCHw/7b8dl7GbgnAYNbokGb1Pg==",true);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AssertionError(e);
		}
	}

    /**
     * Returns one map per entity whose short name equals s_name, in entity order. A null entity
     * set makes the loop throw NullPointerException, which the caller's catch turns into a
     * failure.
     */
    private List<Map> generateClient(UniraResponseRA urRA){
    	String shortNameOfName = "s_name";
    	List<UniraResponseEntity> entitySet = urRA.getEntitySet();
    	List<Map> enList = new ArrayList<Map>();
    	for(UniraResponseEntity en : entitySet){
    		String shortName = en.getShortName();
    		// Entities with a null short name are skipped rather than compared.
    		if(shortName != null && shortName.equals(shortNameOfName)){
    			Map entity = new HashMap();
    			entity.put("name", en.getName());
    			// Each matched entity gets the same fixed value; only the name comes from the
    			// entity.
    			entity.put("value", "cse-test");
    			enList.add(entity);
    		}
    	}
    	return enList;
    }
}
