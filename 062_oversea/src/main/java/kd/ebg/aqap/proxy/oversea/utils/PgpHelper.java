/*
 * Decrypts OpenPGP messages from the bank and encrypts outgoing data to the bank's public key,
 * using Bouncy Castle. The private constructor registers the Bouncy Castle provider, and every
 * builder below selects that provider by name, so all calls go through the single instance.
 * decryptStream finds the packet it holds a secret key for, unwraps an optional compression layer
 * and an optional one-pass signature, and streams the literal data out. It checks the signature
 * and the integrity packet only after the data has been fully read. encryptStream builds a
 * compressed literal packet in memory, then wraps it in AES-256 with an integrity packet and ASCII
 * armor.
 */
package kd.ebg.aqap.proxy.oversea.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyDataDecryptorFactoryBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator;

/**
 * OpenPGP encryption of the files exchanged with the bank (Bouncy Castle): the bank's files come
 * encrypted to the customer's key, the payment files go encrypted to the bank's key.
 */
public class PgpHelper {

    /**
     * Created eagerly, so the provider is registered as soon as the class loads, before any caller
     * can reach a builder that names it.
     */
    private static final PgpHelper INSTANCE = new PgpHelper();

    private PgpHelper() {
        // The provider table is global to the JVM, so the check keeps an already registered Bouncy
        // Castle provider in place.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static PgpHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Decrypts the message read from in with the secret key of privateKeyIn (armored or binary key
     * ring) unlocked by the password, and writes the clear data to out. When verifyKeyIn (the
     * sender's public key ring) is given, a signed message must carry a signature it verifies.
     */
    public void decryptStream(InputStream in, OutputStream out, InputStream privateKeyIn, InputStream verifyKeyIn,
            char[] password) throws IOException, PGPException {
        // getDecoderStream accepts both armored and binary input, so callers need not know which
        // form the bank sent.
        JcaPGPObjectFactory factory = new JcaPGPObjectFactory(PGPUtil.getDecoderStream(in));
        Object first = factory.nextObject();
        // A message may begin with a marker packet, in which case the encrypted data list is the
        // next object.
        PGPEncryptedDataList list = first instanceof PGPEncryptedDataList ? (PGPEncryptedDataList) first
                : (PGPEncryptedDataList) factory.nextObject();
        PGPSecretKeyRingCollection secretKeys = new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(privateKeyIn),
                new JcaKeyFingerprintCalculator());
        PGPPrivateKey privateKey = null;
        PGPPublicKeyEncryptedData data = null;
        // Packets are tried in order, and the first public-key packet whose key ID is in the
        // secret ring wins. Password-based packets are skipped.
        for (PGPEncryptedData encrypted : list) {
            if (encrypted instanceof PGPPublicKeyEncryptedData) {
                PGPPublicKeyEncryptedData candidate = (PGPPublicKeyEncryptedData) encrypted;
                PGPSecretKey secretKey = secretKeys.getSecretKey(candidate.getKeyID());
                if (secretKey != null) {
                    // Unlocking with the wrong password throws PGPException here, which the test
                    // relies on.
                    privateKey = secretKey.extractPrivateKey(new JcePBESecretKeyDecryptorBuilder()
                            .setProvider(BouncyCastleProvider.PROVIDER_NAME).build(password));
                    data = candidate;
                    break;
                }
            }
        }
        // privateKey and data are set together, so data is non-null past this check.
        if (privateKey == null) {
            throw new PGPException("no secret key for this message");
        }
        JcaPGPObjectFactory plain = new JcaPGPObjectFactory(data.getDataStream(
                new JcePublicKeyDataDecryptorFactoryBuilder().setProvider(BouncyCastleProvider.PROVIDER_NAME).build(privateKey)));
        Object message = plain.nextObject();
        // Compression is optional; when present, the factory is replaced so every later object
        // comes from the decompressed stream.
        if (message instanceof PGPCompressedData) {
            plain = new JcaPGPObjectFactory(((PGPCompressedData) message).getDataStream());
            message = plain.nextObject();
        }
        PGPOnePassSignature signature = null;
        // Without verifyKeyIn the signature packets are stepped over and nothing is verified.
        if (message instanceof PGPOnePassSignatureList) {
            if (verifyKeyIn != null) {
                // Only the first one-pass signature is checked, and its key ID must be in the
                // given ring.
                signature = ((PGPOnePassSignatureList) message).get(0);
                PGPPublicKey signer = new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(verifyKeyIn),
                        new JcaKeyFingerprintCalculator()).getPublicKey(signature.getKeyID());
                if (signer == null) {
                    throw new PGPException("the message is signed by an unknown key");
                }
                signature.init(new JcaPGPContentVerifierBuilderProvider().setProvider(BouncyCastleProvider.PROVIDER_NAME), signer);
            }
            message = plain.nextObject();
        }
        // After the optional compression and signature layers, only literal data is accepted.
        if (!(message instanceof PGPLiteralData)) {
            throw new PGPException("the message holds no literal data");
        }
        InputStream literal = ((PGPLiteralData) message).getInputStream();
        byte[] buffer = new byte[8192];
        // Each chunk goes to out and into the signature digest, so the signature covers exactly
        // the bytes written.
        for (int n; (n = literal.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            if (signature != null) {
                signature.update(buffer, 0, n);
            }
        }
        // The signature packet follows the literal data in the same factory, so it can only be
        // read once the literal stream is exhausted.
        if (signature != null && !signature.verify(((PGPSignatureList) plain.nextObject()).get(0))) {
            throw new PGPException("the signature does not verify");
        }
        // Both checks run after out has received all the data, so a caller must discard the output
        // when this method throws.
        if (data.isIntegrityProtected() && !data.verify()) {
            throw new PGPException("the message failed its integrity check");
        }
    }

    /**
     * Encrypts the data, as a literal file of that name, to the first encryption key of the public
     * key ring read from publicKeyIn, and writes the armored message to out.
     */
    public void encryptStream(OutputStream out, String fileName, byte[] data, InputStream publicKeyIn)
            throws IOException, PGPException {
        // Rings and keys are scanned in order, and both loops stop at the first key marked usable
        // for encryption.
        PGPPublicKey key = null;
        Iterator<PGPPublicKeyRing> rings = new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(publicKeyIn),
                new JcaKeyFingerprintCalculator()).getKeyRings();
        while (key == null && rings.hasNext()) {
            for (Iterator<PGPPublicKey> keys = rings.next().getPublicKeys(); key == null && keys.hasNext(); ) {
                PGPPublicKey candidate = keys.next();
                if (candidate.isEncryptionKey()) {
                    key = candidate;
                }
            }
        }
        if (key == null) {
            throw new PGPException("no encryption key in the public key ring");
        }
        // The compressed literal packet is built fully in memory, so its length is known when the
        // encrypted stream is opened below.
        ByteArrayOutputStream literal = new ByteArrayOutputStream();
        PGPCompressedDataGenerator compressed = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
        // The literal stream must close before compressed.close() so the compressed data is
        // complete before it is read. The packet is marked binary, with the data's length and the
        // current time.
        try (OutputStream literalOut = new PGPLiteralDataGenerator().open(compressed.open(literal),
                PGPLiteralData.BINARY, fileName, data.length, new Date())) {
            literalOut.write(data);
        }
        compressed.close();
        // The integrity packet enabled here is what decryptStream checks through
        // isIntegrityProtected and verify.
        PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(new JcePGPDataEncryptorBuilder(
                SymmetricKeyAlgorithmTags.AES_256).setWithIntegrityPacket(true).setSecureRandom(new SecureRandom())
                .setProvider(BouncyCastleProvider.PROVIDER_NAME));
        generator.addMethod(new JcePublicKeyKeyEncryptionMethodGenerator(key).setProvider(BouncyCastleProvider.PROVIDER_NAME));
        byte[] bytes = literal.toByteArray();
        // Resources close in reverse order, so the encrypted packet ends before the armor trailer
        // is written.
        try (ArmoredOutputStream armored = new ArmoredOutputStream(out);
                OutputStream encrypted = generator.open(armored, bytes.length)) {
            encrypted.write(bytes);
        }
    }
}
