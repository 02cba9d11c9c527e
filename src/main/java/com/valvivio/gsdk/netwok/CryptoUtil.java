/*
 * Implements the two-layer payload encoding that HttpClient uses. For a request, the plaintext is
 * Base64-encoded and translated into a freshly shuffled alphabet, and that alphabet is DES/CBC
 * encrypted with the key and IV. For a response, decryptAndDecode reverses this: it decrypts the
 * code field back into the alphabet and then translates data back. Failures in the DES and JSON
 * helpers are printed and returned as null.
 */
package com.valvivio.gsdk.netwok;

import android.util.Base64;

import com.valvivio.gsdk.new_.SubstitutionCipher;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONObject;

public class CryptoUtil {
    /**
     * Standard Base64 table; shuffleAlphabet permutes a copy of it, and the SubstitutionCipher
     * calls translate between it and a shuffled table.
     */
    private static String base64Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static Charset charset = Charset.forName("UTF-8");
    private static final SecureRandom random = new SecureRandom();

    /**
     * 生成一个范围内的随机数
     */
    private static int randomInt(int min, int max) {
        // nextDouble lies in [0,1) and the cast truncates, so the result is in [min, max-1]; for
        // example, min 60 and max 64 gives 60 to 63.
        return (int)(random.nextDouble() * (max - min) + min);
    }

    /**
     * 打乱base64Alphabet字符表
     */
    public static String shuffleAlphabet() {
        char[] letters = base64Alphabet.toCharArray();
        int length = letters.length;

        for(int i = 0; i < length; i++) {
            // Picks j from i to the last index, which makes this a Fisher-Yates shuffle; at i = 63
            // with 64 letters, j can only be 63.
            int j = randomInt(i, length);
            char tmp = letters[i];
            letters[i] = letters[j];
            letters[j] = tmp;
        }

        return new String(letters);
    }

    /**
     * 使用指定字符表的Base64解码
     */
    public static String decodeCustomBase64(String data, String alphabet) {
        // The alphabet arguments are in the opposite order to encodeCustomBase64, so the shuffled
        // table maps back to the standard one before decoding.
        SubstitutionCipher cipher = new SubstitutionCipher(alphabet, base64Alphabet);
        String translated = cipher.apply(data);
        return new String(Base64.decode(translated, Base64.NO_WRAP));
    }

    /**
     * DES解密
     */
    public static String desDecrypt(String data, String key, String iv) {
        String result = null;

        try {
            byte[] cipherBytes = Base64.decode(data, Base64.NO_WRAP);
            byte[] keyBytes = key.getBytes(charset);
            byte[] ivBytes = iv.getBytes(charset);
            // DESKeySpec takes the first 8 key bytes, and DES/CBC needs an 8-byte IV; the
            // 8-character substrings that HttpClient passes supply both.
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            byte[] plainBytes = cipher.doFinal(cipherBytes);
            result = new String(plainBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 解密和Base64解码
     */
    public static String decryptAndDecode(String code, String data, String key, String iv) {
        String alpha = desDecrypt(code, key, iv);
        // '=' characters are removed from the decrypted alphabet before it serves as the
        // translation table.
        return decodeCustomBase64(data, alpha.replace("=", ""));
    }

    /**
     * 准备明文，返回用打乱字符表Base64编码后的数据和DES加密后的字符表
     */
    public static JSONObject encryptRequest(String plain, String key, String iv) {
        JSONObject resultObj = null;

        try {
            // A new alphabet on every call makes the same plaintext encode differently each time;
            // the receiver gets the table from the encrypted code field.
            String base64Alpha = shuffleAlphabet();
            String encodedData = encodeCustomBase64(plain, base64Alpha);
            String encodedCode = desEncrypt(base64Alpha, key, iv);
            JSONObject json = new JSONObject();
            json.put("data", encodedData);
            json.put("code", encodedCode);
            resultObj = json;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultObj;
    }

    /**
     * 准备明文，返回encryptRequest结果的JSON字符串
     */
    public static String encryptRequestToString(String plain, String key, String iv) {
        String result = null;

        try {
            // If encryptRequest returned null, toString throws, the exception is caught here, and
            // the result is null.
            result = encryptRequest(plain, key, iv).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 使用指定字符表进行Base64编码
     */
    public static String encodeCustomBase64(String data, String alphabet) {
        // NO_WRAP leaves out line breaks, so the text given to the substitution step is one
        // unbroken string.
        String srcData = Base64.encodeToString(data.getBytes(charset), Base64.NO_WRAP);
        SubstitutionCipher cipher = new SubstitutionCipher(base64Alphabet, alphabet);
        return cipher.apply(srcData);
    }

    /**
     * DES加密
     */
    public static String desEncrypt(String data, String key, String iv) {
        String result = null;

        try {
            byte[] dataBytes = data.getBytes(charset);
            byte[] keyBytes = key.getBytes(charset);
            byte[] ivBytes = iv.getBytes(charset);
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            byte[] encryptedData = cipher.doFinal(dataBytes);
            // The ciphertext is returned as standard Base64 without line breaks, the form
            // desDecrypt decodes.
            result = Base64.encodeToString(encryptedData, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
