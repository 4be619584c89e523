package com.garnera.ganalucky.utilerias;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts request values the way the game server reads them: AES (ECB, PKCS5 padding) of the
 * UTF-8 text, sent as Base64. Keys come in any length, so each is brought to 16 bytes with the
 * first half of its SHA-256 digest.
 */
public class Security {

    public String AESencrypt(String texto, String llave) {
        try {
            byte[] llaveAes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(llave.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(llaveAes, "AES"));
            return Base64.encodeToString(cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
