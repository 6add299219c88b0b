/*
 * Static helpers for HMAC-SHA1 keys and digests, Base64 conversion through the package's Base64
 * class, random hex keys and byte-to-hex formatting; getHmacMD5 builds its hex output with
 * byteArrayToHex.
 */
package com.fenvilix.common.Http;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {

	private Context	context = null;
	public SecurityUtils(Context context) {
            this.context = context;
	}

	public static SecretKey generatePrivateKey() throws NoSuchAlgorithmException{
		SecretKey key = KeyGenerator.getInstance("HmacSHA1").generateKey();
		return key;
	}
	
	public static String base64Encode(SecretKey key){
		return new String(Base64.encodeBase64(key.getEncoded()));
	}
	public static String base64Encode(byte[] arr){
		return new String(Base64.encodeBase64(arr));
	}
	public static String base64Decode(byte[] arr) throws UnsupportedEncodingException{
		byte[] decoded = Base64.decodeBase64(arr);
		return new String(decoded,"UTF-8");
	}
	public static String generateApiKey(){
		SecureRandom random = new SecureRandom();
		// 130 random bits printed in base 16 give at most 33 hex digits; leading zeros are
		// dropped, so results can be shorter.
		return new BigInteger(130, random).toString(16);
	}
	
	public static String getHmacMD5(String token, String secret) throws NoSuchAlgorithmException, InvalidKeyException {
        String result = "";
        byte[] byteKey = null;
        // A null or empty token returns "" without hashing. Otherwise the token bytes are the
        // HMAC-SHA1 key and secret is the message, so secret must be non-null; the 20-byte MAC
        // becomes 40 hex characters.
        if(token!=null && token.length()>0){
	        byteKey = token.getBytes();
	        SecretKey key = new SecretKeySpec(byteKey, 0, byteKey.length, "HmacSHA1");
	        Mac mac = Mac.getInstance("HmacSHA1");
	        mac.init(key);
	        byte[] rawHmac = mac.doFinal(secret.getBytes());
	        result = byteArrayToHex(rawHmac);
        }
        return result;
    }
	
	protected static String byteArrayToHex(byte[] bytes) {
		   StringBuffer sb = new StringBuffer(bytes.length * 2);
		   for(int i = 0; i < bytes.length; i++){
		      // Masking with 0xff makes the byte unsigned, e.g. byte -81 becomes 175, giving hi 10
		      // and lo 15, printed as "af".
		      int v = bytes[i] & 0xff;
		      int hi = v / 16; 
		      int lo = v & 15;
		      sb.append("0123456789abcdef".charAt(hi));
		      sb.append("0123456789abcdef".charAt(lo));
		   }
		   return sb.toString();
		}
}
