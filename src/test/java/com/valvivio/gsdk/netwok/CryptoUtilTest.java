/*
 * Pins the encrypted wire format from both sides. The first test sends a body through
 * encryptRequest and feeds the resulting "code" and "data" strings back to decryptAndDecode with
 * the same key and IV. The second test decrypts a vector built with openssl.
 */
package com.valvivio.gsdk.netwok;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

/** The wire encoding that every encrypted request and answer rests on. */
public class CryptoUtilTest {

    @Test
    public void encryptedBodyComesBackWhole() throws Exception {
        // The body mixes multi-byte keys and values with a nested array. The round trip must keep
        // every character and all the JSON punctuation unchanged.
        String body = "{\"openid\":\"abc\",\"名字\":\"玩家\",\"n\":[1,2,3]}";
        JSONObject wire = CryptoUtil.encryptRequest(body, "k1k2k3k4", "i1i2i3i4");

        assertEquals(body, CryptoUtil.decryptAndDecode(wire.getString("code"), wire.getString("data"), "k1k2k3k4", "i1i2i3i4"));
    }

    @Test
    public void decryptsAVectorMadeOutsideTheProject() {
        // Made with openssl des-cbc (key "12345678", IV "abcdefgh") over the reversed alphabet,
        // and standard base64 of the body re-lettered into that alphabet.
        String code = "p7WwjOricsHyoZwZAQl1tug/WHC5y6VaGUxM8yx+uVnEG4RT7RLxk2lWe5kYYccgoAHfIGTga3tiGIfI9DzWROPKXZyShYlZ";
        String data = "hN2c3cXP092S3cXdGlpC3dPdm93FhN2R3cXIgoL=";

        // desDecrypt of code alone yields the alphabet itself. So code carries the alphabet, and
        // decryptAndDecode uses it to read the re-lettered base64 in data.
        assertEquals("/+9876543210zyxwvutsrqponmlkjihgfedcbaZYXWVUTSRQPONMLKJIHGFEDCBA",
                CryptoUtil.desDecrypt(code, "12345678", "abcdefgh"));
        assertEquals("{\"c\":0,\"m\":\"好\",\"d\":{\"n\":7}}", CryptoUtil.decryptAndDecode(code, data, "12345678", "abcdefgh"));
    }
}
