/*
 * Round-trips a short statement through encryptStream and decryptStream with a freshly generated
 * key. A 2048-bit RSA pair is wrapped as an OpenPGP secret key locked with "pw", and its public
 * and secret parts are encoded in binary form. The decrypted bytes must equal the input. The same
 * message must fail to decrypt with a different password.
 */
package kd.ebg.aqap.proxy.oversea.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyEncryptorBuilder;
import org.junit.jupiter.api.Test;

/** A file encrypted to the customer's key comes back whole with its password, and not with another. */
class PgpHelperTest {

    @Test
    void encryptedFileDecryptsWithTheKeyAndPassword() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        PGPKeyPair pair = new JcaPGPKeyPair(PGPPublicKey.RSA_GENERAL, rsa.generateKeyPair(), new Date());
        // SHA-1 serves both as the key checksum and as the digest of the password-based key
        // encryption.
        PGPDigestCalculator sha1 = new JcaPGPDigestCalculatorProviderBuilder().build().get(HashAlgorithmTags.SHA1);
        // Both subpacket vectors are null, so the key carries no extra attributes.
        PGPSecretKey secret = new PGPSecretKey(PGPSignature.DEFAULT_CERTIFICATION, pair, "customer", sha1, null, null,
                new JcaPGPContentSignerBuilder(pair.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256),
                new JcePBESecretKeyEncryptorBuilder(PGPEncryptedData.AES_256, sha1).build("pw".toCharArray()));
        ByteArrayOutputStream publicKey = new ByteArrayOutputStream();
        secret.getPublicKey().encode(publicKey);
        ByteArrayOutputStream secretKey = new ByteArrayOutputStream();
        secret.encode(secretKey);

        // A small text in tagged-line form stands in for a bank statement file.
        byte[] text = ":20:STMT\n:25:1770012345\n-}".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        PgpHelper.getInstance().encryptStream(encrypted, "MT942.TXT", text, new ByteArrayInputStream(publicKey.toByteArray()));

        ByteArrayOutputStream clear = new ByteArrayOutputStream();
        // A null verify key skips signature checks, which suits this message since encryptStream
        // never signs.
        PgpHelper.getInstance().decryptStream(new ByteArrayInputStream(encrypted.toByteArray()), clear,
                new ByteArrayInputStream(secretKey.toByteArray()), null, "pw".toCharArray());
        assertArrayEquals(text, clear.toByteArray());
        // Expects PGPException from unlocking the secret key with "wrong".
        assertThrows(PGPException.class, () -> PgpHelper.getInstance().decryptStream(
                new ByteArrayInputStream(encrypted.toByteArray()), new ByteArrayOutputStream(),
                new ByteArrayInputStream(secretKey.toByteArray()), null, "wrong".toCharArray()));
    }
}
