/*
 * Produces random non-negative BigInteger serial numbers from one shared SHA1PRNG generator of the
 * SUN provider, created once when the class loads. main is a console loop that draws serials until
 * one's hex form is longer than 24 digits.
 */
package cn.com.ixvolio.ecms.ca.util;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

public class SerialNumberGenerator {

	private static SecureRandom m_random = null;
	
	private static SerialNumberGenerator INSTANCE = null;
	static {
		try {
			// If the algorithm or provider is missing, the exception is only printed, so m_random
			// stays null and genSerialNumber cannot draw.
			INSTANCE = new SerialNumberGenerator();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}
	}
	
    private SerialNumberGenerator() throws NoSuchAlgorithmException, NoSuchProviderException{
        m_random = SecureRandom.getInstance("SHA1PRNG", "SUN");
    }
    
    public static BigInteger genSerialNumber(){
        BigInteger high = BigInteger.valueOf(m_random.nextLong()).abs();
        BigInteger low = BigInteger.valueOf(m_random.nextLong()).abs();
        
        // The high half is shifted 32 bits, so it overlaps the up-to-63-bit low half. For example,
        // high 1 and low 5 give 2^32 + 5 = 4294967301.
        return low.add(high.shiftLeft(32));
    }

    public static void main(String[] args) {
		BigInteger bi = null;
		String hex = null;
		int i = 0;
		
		do{
			bi = genSerialNumber();
			hex = bi.toString(16);
			i++;
			if(i%100000==0){
				System.out.println(i);
			}
			
		}while(hex.length()<=24);
		System.out.println(hex);
	}

}
