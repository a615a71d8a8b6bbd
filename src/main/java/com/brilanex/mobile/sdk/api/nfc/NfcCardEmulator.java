/*
 * Answers NFC command APDUs as an Android host card emulation service. processCommandApdu refuses
 * every command unless the NFCManager singleton exists and reports Started, then routes by a fixed
 * header. A select-AID command is length-checked and acknowledged with the OK status. A nonce
 * command goes to publishIdentity, which decrypts the reader's nonce, reads a site id from it,
 * looks up that site's label and returns it encrypted behind a random salt. Any other command, and
 * any length byte that overruns the buffer, gets the error status; ApduUtils supplies the byte,
 * hex and AES helpers.
 */
package com.brilanex.mobile.sdk.api.nfc;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import beacon.cache.BleProtocol;

import identity.SiteAgencyRegistry;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import notifications.Logger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import sdk.ServiceModule;

public final class NfcCardEmulator extends HostApduService {
    public static final ApduUtils Companion = new ApduUtils(null);
    /**
     * These arrays are shared by every response and returned as they are, so nothing may modify
     * them after the static block fills them.
     */
    private static final byte[] emptyResponse;
    private static final byte[] errorResponse;
    private static final byte[] identityKey;
    private static final byte[] noncePrefix;
    private static final byte[] okResponse;
    private static final byte[] selectAidPrefix;

    @Override
    public void onDeactivated(int i) {
    }

    /**
     * Expects the nonce header, then one length byte, then that many nonce bytes.
     * processCommandApdu has already checked that the length byte at index prefix.length exists.
     */
    private final byte[] publishIdentity(byte[] command) {
        byte[] prefix = noncePrefix;
        // The mask reads the length as unsigned, so a byte 0x90 gives 144 rather than -112.
        int b = command[prefix.length] & 255;
        int length = prefix.length + 1;
        int i = length + b;
        // Example: with a four-byte header and a length byte of 16, the nonce spans indices 5 to
        // 20. The command therefore needs at least 21 bytes, otherwise the error status is
        // returned.
        if (i > command.length) {
            return errorResponse;
        }
        byte[] nonce = Arrays.copyOfRange(command, length, i);
        Intrinsics.checkNotNullExpressionValue(nonce, "Arrays.copyOfRange(comma\u2026et, offset + nonceLength)");
        // Six fresh random bytes are placed before the identity, so the same identity does not
        // encrypt to the same ciphertext on each tap.
        byte[] salt = new byte[6];
        new SecureRandom().nextBytes(salt);
        ApduUtils apduUtils = Companion;
        byte[] key = identityKey;
        // Mode 2 decrypts the nonce with a zero IV.
        byte[] decryptedNonce = ApduUtils.aesTransform(apduUtils, 2, nonce, key, ApduUtils.hexToBytes(apduUtils, "00000000000000000000000000000000"));
        // A null result means the cipher threw, for example on bad padding or a nonce whose length
        // is not a multiple of 16. A result under four bytes leaves no site id. Both cases answer
        // with the empty response, not the error one.
        if (decryptedNonce == null || decryptedNonce.length < 4) {
            return emptyResponse;
        }
        // The first four bytes of the decrypted nonce carry the site id.
        int byte0Bits = (decryptedNonce[0] << 24) & -16777216;
        int byte1 = decryptedNonce[1];
        int byte1Bits = (byte1 << 16) & 16711680;
        int byte2Bits = (decryptedNonce[2] << 8) & 65280;
        int byte3 = decryptedNonce[3];
        // The cast keeps only the low 16 bits, so only decrypted bytes 2 and 3 decide the value.
        // For example, bytes 01 02 03 04 give 0x0304 = 772.
        short siteId = (short) (byte0Bits | byte1Bits | byte2Bits | (byte3 & 255));
        if (NFCManager.INSTANCE == null) {
            return errorResponse;
        }
        String identity = SiteAgencyRegistry.INSTANCE.getSiteAgency(siteId).getLabelText();
        if (identity == null) {
            // The mask logs the id as unsigned, so a short of -1 shows as 65535.
            Logger.instance.debug("NfcCardEmulator", "publish identity failed - no identity set for site=" + String.valueOf(siteId & 0xFFFF));
            return emptyResponse;
        }
        // Mode 1 encrypts salt and identity, using the decrypted nonce as IV.
        byte[] encrypted = ApduUtils.aesTransform(apduUtils, 1, ApduUtils.concatBytes(Companion, salt, ApduUtils.hexToBytes(Companion, identity)), key, decryptedNonce);
        // runAes keeps only the first 16 bytes of its IV and zero-pads a shorter one, so any
        // decrypted nonce of four or more bytes can serve as the IV.
        if (encrypted == null) {
            return emptyResponse;
        }
        Logger.instance.debug("NfcCardEmulator", "publish identity successful");
        // The reply is the ciphertext followed by the OK status bytes.
        return ApduUtils.concatBytes(Companion, encrypted, okResponse);
    }

    /**
     * Uses the same layout as the nonce command: a header, a length byte, then that many AID
     * bytes. Only a length that runs past the end of the command is refused; any AID that fits is
     * answered with OK.
     */
    private final byte[] registerAid(byte[] command) {
        byte[] prefix = selectAidPrefix;
        int b = command[prefix.length] & 255;
        int length = prefix.length + 1;
        int i = length + b;
        if (i > command.length) {
            return errorResponse;
        }
        byte[] aid = Arrays.copyOfRange(command, length, i);
        Intrinsics.checkNotNullExpressionValue(aid, "Arrays.copyOfRange(comma\u2026fset, offset + aidLength)");
        ApduUtils.bytesToHex(Companion, aid);
        return okResponse;
    }

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle bundle) {
        Intrinsics.checkNotNullParameter(commandApdu, "commandApdu");
        NFCManager manager = NFCManager.INSTANCE;
        // Every command is refused while the manager is missing or not Started, before the header
        // is even examined.
        if (manager == null || manager.getState() != ServiceModule.ModuleState.Started) {
            Logger.instance.debug("NfcCardEmulator", "Feature.Lock_Tap or Feature.Gate not enabled");
            return errorResponse;
        } else if (commandApdu.length >= selectAidPrefix.length + 1 && ApduUtils.startsWith(Companion, commandApdu, selectAidPrefix)) {
            return registerAid(commandApdu);
        } else {
            if (commandApdu.length >= noncePrefix.length + 1 && ApduUtils.startsWith(Companion, commandApdu, noncePrefix)) {
                return publishIdentity(commandApdu);
            }
            return errorResponse;
        }
    }

    /**
     * The static helpers take the companion instance explicitly and forward to its private
     * methods; callers pass Companion.
     */
    public static final class ApduUtils {
        private ApduUtils() {
        }

        public /* synthetic */ ApduUtils(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public static final byte[] concatBytes(ApduUtils apduUtils, byte[] first, byte[]... rest) {
            return apduUtils.joinArrays(first, rest);
        }

        public static final byte[] aesTransform(ApduUtils apduUtils, int mode, byte[] input, byte[] key, byte[] iv) {
            return apduUtils.runAes(mode, input, key, iv);
        }

        public static final boolean startsWith(ApduUtils apduUtils, byte[] data, byte[] prefix) {
            return apduUtils.prefixMatches(data, prefix);
        }

        public static final byte[] hexToBytes(ApduUtils apduUtils, String hex) {
            return apduUtils.decodeHex(hex);
        }

        public static final String bytesToHex(ApduUtils apduUtils, byte[] bytes) {
            return apduUtils.encodeHex(bytes);
        }

        /**
         * Arrays.copyOf grows the first array to the total length, and each later array is copied
         * in after it in order. For example, a 16-byte ciphertext plus a 2-byte status gives 18
         * bytes with the status last.
         */
        private final byte[] joinArrays(byte[] first, byte[]... rest) {
            int length = first.length + 0;
            for (byte[] part : rest) {
                length += part.length;
            }
            byte[] copyOf = Arrays.copyOf(first, length);
            Intrinsics.checkNotNullExpressionValue(copyOf, "Arrays.copyOf(first, totalLength)");
            int offset = first.length;
            for (byte[] part : rest) {
                System.arraycopy(part, 0, copyOf, offset, part.length);
                offset += part.length;
            }
            return copyOf;
        }

        /**
         * mode is a Cipher mode constant: 1 is ENCRYPT_MODE and 2 is DECRYPT_MODE. The IV is
         * fitted to 16 bytes, truncating a longer one and zero-padding a shorter one. Any
         * exception, including a bad key length, yields null, so every caller must check for null.
         */
        private final byte[] runAes(int mode, byte[] input, byte[] key, byte[] iv) {
            try {
                Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
                SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
                byte[] ivBytes = new byte[16];
                System.arraycopy(iv, 0, ivBytes, 0, Math.min(iv.length, 16));
                instance.init(mode, secretKeySpec, new IvParameterSpec(ivBytes));
                return instance.doFinal(input);
            } catch (Exception unused) {
                return null;
            }
        }

        /**
         * Compares only the first prefix.length bytes, so an empty prefix matches any data.
         */
        private final boolean prefixMatches(byte[] data, byte[] prefix) {
            if (data.length < prefix.length) {
                return false;
            }
            int length = prefix.length;
            for (int i = 0; i < length; i++) {
                if (data[i] != prefix[i]) {
                    return false;
                }
            }
            return true;
        }

        private final byte[] decodeHex(String str) {
            // Text that is not hex decodes to no bytes.
            try {
                return BleProtocol.INSTANCE.hexToBytes(str);
            } catch (IllegalArgumentException e) {
                return new byte[0];
            }
        }

        /**
         * %02x on a Byte gives two lowercase digits and treats negative bytes as unsigned. For
         * example, bytes AB 01 give "ab01", and an empty array gives "".
         */
        private final String encodeHex(byte[] bytes) {
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
                String format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
                sb.append(format);
            }
            String hex = sb.toString();
            Intrinsics.checkNotNullExpressionValue(hex, "sb.toString()");
            return hex;
        }
    }

    static {
        // Companion is assigned by its field initializer, which runs before this block in textual
        // order, so it is already set here.
        ApduUtils apduUtils = Companion;
        selectAidPrefix = ApduUtils.hexToBytes(apduUtils, "00A40400");
        noncePrefix = ApduUtils.hexToBytes(apduUtils, "00820000");
        errorResponse = ApduUtils.hexToBytes(apduUtils, "6F00");
        emptyResponse = ApduUtils.hexToBytes(apduUtils, "0000");
        okResponse = ApduUtils.hexToBytes(apduUtils, "9000");
        identityKey = ApduUtils.hexToBytes(apduUtils, "REPLACE_WITH_IDENTITY_KEY_HEX");
    }
}
