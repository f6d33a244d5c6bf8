// Stands in for the CMBC open-platform SDK's com.cmbc.openbank.api.utils.SignVerifyTenantUtil (not
// served by Maven Central): a small working replacement with only the members 025_opa calls. It signs
// and seals for real with JDK crypto on EC P-256 keys (SHA256withECDSA; ECDH + AES-GCM envelope) in
// place of the SDK's SM2, so its output is not the SDK's format. Not the bank's software.
package com.cmbc.openbank.api.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keys: {@code privateKey} names the customer's PKCS#12 key store (a file path, or the store
 * itself in Base64) opened with {@code password}; {@code publicKey} names the bank's public key (a
 * file path, or the text itself): an X.509 certificate or a SubjectPublicKeyInfo, PEM or Base64.
 * Signatures are Base64 SHA256withECDSA over the UTF-8 text. An envelope is Base64 of
 * [2-byte length][ephemeral EC public key][12-byte IV][AES-256-GCM cipher text], the AES key being
 * SHA-256 of the ECDH secret between the ephemeral key and the recipient's key.
 */
public final class SignVerifyTenantUtil {

    private static final String SIGNATURE = "SHA256withECDSA";

    private SignVerifyTenantUtil() {
    }

    /** Signs the text with the customer's private key (the SDK's detached signature). */
    public static String p7DetachMsgSignA(String data, String privateKey, String password, String publicKey) {
        try {
            Signature signer = Signature.getInstance(SIGNATURE);
            signer.initSign(privateKey(privateKey, password));
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signer.sign());
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("sign failed: " + e.getMessage(), e);
        }
    }

    /** Checks the bank's signature of the text with the bank's public key. */
    public static boolean verifyA(String privateKey, String password, String publicKey, String sign, String data) {
        try {
            Signature verifier = Signature.getInstance(SIGNATURE);
            verifier.initVerify(publicKey(publicKey));
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return sign != null && verifier.verify(Base64.getDecoder().decode(sign));
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Seals the text for the bank (its public key); {@code extra} is the SDK's option slot, unused. */
    public static String envelopeEncryptMessage(String data, String extra, String privateKey, String password, String publicKey) {
        try {
            return seal(data, publicKey(publicKey));
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("envelope failed: " + e.getMessage(), e);
        }
    }

    /** Opens an envelope the bank sealed for the customer (its private key). */
    public static String openEnvelopedMessageA(String privateKey, String password, String publicKey, String data) {
        try {
            return open(data, privateKey(privateKey, password));
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            throw new IllegalStateException("open envelope failed: " + e.getMessage(), e);
        }
    }

    public static String seal(String data, PublicKey recipient) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair ephemeral = generator.generateKeyPair();
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(ephemeral.getPrivate(), recipient), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        byte[] key = ephemeral.getPublic().getEncoded();
        ByteBuffer out = ByteBuffer.allocate(2 + key.length + iv.length + sealed.length);
        out.putShort((short) key.length).put(key).put(iv).put(sealed);
        return Base64.getEncoder().encodeToString(out.array());
    }

    public static String open(String data, PrivateKey recipient) throws GeneralSecurityException {
        ByteBuffer in = ByteBuffer.wrap(Base64.getDecoder().decode(data.trim()));
        byte[] key = new byte[in.getShort()];
        in.get(key);
        byte[] iv = new byte[12];
        in.get(iv);
        byte[] sealed = new byte[in.remaining()];
        in.get(sealed);
        PublicKey ephemeral = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(key));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey(recipient, ephemeral), new GCMParameterSpec(128, iv));
        return new String(cipher.doFinal(sealed), StandardCharsets.UTF_8);
    }

    private static Key aesKey(PrivateKey own, PublicKey other) throws GeneralSecurityException {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(own);
        agreement.doPhase(other, true);
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret()), "AES");
    }

    private static byte[] bytes(String pathOrContent) throws IOException {
        Path path = pathOrContent.length() < 1024 ? Paths.get(pathOrContent.trim()) : null;
        if (path != null && Files.isRegularFile(path)) {
            return Files.readAllBytes(path);
        }
        return pathOrContent.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] base64OrRaw(byte[] raw) {
        String text = new String(raw, StandardCharsets.ISO_8859_1).replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        try {
            return Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            return raw;
        }
    }

    static PrivateKey privateKey(String store, String password) throws GeneralSecurityException, IOException {
        byte[] raw = bytes(store);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] pwd = password == null ? new char[0] : password.toCharArray();
        try (InputStream in = new ByteArrayInputStream(raw)) {
            keyStore.load(in, pwd);
        } catch (IOException e) {
            try (InputStream in = new ByteArrayInputStream(base64OrRaw(raw))) {
                keyStore.load(in, pwd);
            }
        }
        Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (keyStore.isKeyEntry(alias)) {
                return (PrivateKey) keyStore.getKey(alias, pwd);
            }
        }
        throw new GeneralSecurityException("no private key in the key store");
    }

    static PublicKey publicKey(String source) throws GeneralSecurityException, IOException {
        byte[] raw = bytes(source);
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        byte[] der = base64OrRaw(raw);
        if (text.contains("CERTIFICATE")) {
            return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der)).getPublicKey();
        }
        try {
            return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(der));
        } catch (GeneralSecurityException e) {
            return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der)).getPublicKey();
        }
    }
}
