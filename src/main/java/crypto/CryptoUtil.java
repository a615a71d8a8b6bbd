package crypto;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The reverse of BeaconCodec.encryptPayload: AES/CBC/PKCS5 with the app key, the session key
 * serving as the IV.
 */
public class CryptoUtil {

    /**
     * Data that cannot be decrypted is returned as it came.
     */
    public static byte[] decrypt(byte[] sessionKey, byte[] data) {
        if (sessionKey == null || data == null || data.length == 0) {
            return data;
        }
        try {
            // the app key BeaconCodec encrypts with
            byte[] keyBytes = "AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8);
            byte[] iv = new byte[16];
            System.arraycopy(sessionKey, 0, iv, 0, Math.min(sessionKey.length, 16));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return data;
        }
    }
}
