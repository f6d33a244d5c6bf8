/*
 * Turns request text into a signed, encrypted, armoured message and back, using Bouncy Castle.
 * Each call reads the keys and key password again from the current request's bank parameters
 * through key, publicKey, secretKey and privateKey, and the class keeps no state between calls.
 * encry and decry use the two key pairs in opposite roles. encry encrypts to the bank key and
 * signs with the customer key. decry decrypts with the customer key and checks the signature
 * against the bank key.
 */
package kd.ebg.aqap.banks.dbs.dc.services.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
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
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.bc.BcPGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.bc.BcPGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;

import kd.ebg.aqap.banks.dbs.dc.DbsDcMetaDataImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * OpenPGP for the DBS API: a request is signed with the customer's private key and encrypted to
 * the bank's public key (ASCII armour); an answer is decrypted with the customer's private key and
 * its signature checked with the bank's public key. The keys are the bank login's PGP settings
 * (armoured text, or that text in Base64).
 */
public class PgpHelper {

    private PgpHelper() {
    }

    /**
     * Nests the layers from the outside in: armour, AES-256 encryption with an integrity packet,
     * ZIP compression, then a one-pass signature header, the literal data and the signature. decry
     * reads them back in that same order.
     */
    public static String encry(String plain) throws IOException, PGPException {
        PGPPublicKey bankKey = publicKey(key(DbsDcMetaDataImpl.dbsPgpPubKey));
        PGPSecretKey secretKey = secretKey(key(DbsDcMetaDataImpl.customPgpPriKey));
        // Bouncy Castle throws a PGPException here if the configured password does not unlock the
        // customer key.
        PGPPrivateKey privateKey = privateKey(secretKey);
        byte[] data = plain.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ArmoredOutputStream armor = new ArmoredOutputStream(out)) {
            // A new SecureRandom on each call supplies the session key, and the bank key is the
            // only recipient.
            PGPEncryptedDataGenerator encryptor = new PGPEncryptedDataGenerator(new BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256)
                    .setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()));
            encryptor.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(bankKey));
            // Passing a buffer makes the stream write partial-length packets, so the total length
            // need not be known in advance.
            try (OutputStream encrypted = encryptor.open(armor, new byte[4096])) {
                PGPCompressedDataGenerator compressor = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
                try (OutputStream compressed = compressor.open(encrypted)) {
                    PGPSignatureGenerator signer = new PGPSignatureGenerator(
                            new BcPGPContentSignerBuilder(secretKey.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256));
                    signer.init(PGPSignature.BINARY_DOCUMENT, privateKey);
                    // The one-pass header must come before the literal data so that a reader can
                    // hash the body while it streams. The false argument marks it as the last
                    // one-pass header.
                    signer.generateOnePassVersion(false).encode(compressed);
                    PGPLiteralDataGenerator literal = new PGPLiteralDataGenerator();
                    // The literal packet carries an empty file name, the byte length and the
                    // current time.
                    try (OutputStream body = literal.open(compressed, PGPLiteralData.BINARY, "", data.length, new Date())) {
                        body.write(data);
                    }
                    // The signature hashes the same UTF-8 bytes that went into the literal packet.
                    // BINARY_DOCUMENT means no line endings are converted, so both ends hash the
                    // bytes unchanged.
                    signer.update(data);
                    signer.generate().encode(compressed);
                }
            }
        }
        // By this point the try blocks have closed every layer, innermost first, which writes each
        // trailer and the armour footer into the buffer.
        return out.toString(StandardCharsets.US_ASCII);
    }

    /**
     * Accepts armoured or binary input, because getDecoderStream detects which one it gets, and
     * surrounding whitespace is trimmed first. The literal data is returned as UTF-8 only after
     * the signature check passes and, where the message has one, the integrity check.
     */
    public static String decry(String armored) throws IOException, PGPException {
        PGPPublicKey bankKey = publicKey(key(DbsDcMetaDataImpl.dbsPgpPubKey));
        // All customer secret rings are loaded so that the recipient can be matched by key id,
        // which may be a subkey rather than the signing key that secretKey picks.
        BcPGPSecretKeyRingCollection customerRings = new BcPGPSecretKeyRingCollection(PGPUtil.getDecoderStream(
                new ByteArrayInputStream(key(DbsDcMetaDataImpl.customPgpPriKey).getBytes(StandardCharsets.US_ASCII))));
        PGPSecretKey secretKey = null;
        InputStream in = PGPUtil.getDecoderStream(new ByteArrayInputStream(armored.trim().getBytes(StandardCharsets.US_ASCII)));
        BcPGPObjectFactory factory = new BcPGPObjectFactory(in);
        Object object = factory.nextObject();
        // One leading object of another type, such as a marker packet, is skipped. If the second
        // object is not an encrypted data list either, the message is refused.
        if (!(object instanceof PGPEncryptedDataList)) {
            object = factory.nextObject();
        }
        if (!(object instanceof PGPEncryptedDataList)) {
            throw new PGPException("not an encrypted PGP message");
        }
        PGPPublicKeyEncryptedData encrypted = null;
        // There is no break, so when several recipients match a customer key, the last one in the
        // list is used.
        for (Object candidate : (PGPEncryptedDataList) object) {
            if (candidate instanceof PGPPublicKeyEncryptedData) {
                PGPSecretKey match = customerRings.getSecretKey(((PGPPublicKeyEncryptedData) candidate).getKeyID());
                if (match != null) {
                    encrypted = (PGPPublicKeyEncryptedData) candidate;
                    secretKey = match;
                }
            }
        }
        if (encrypted == null) {
            throw new PGPException("message not encrypted to the customer key");
        }
        BcPGPObjectFactory plainFactory = new BcPGPObjectFactory(encrypted.getDataStream(new BcPublicKeyDataDecryptorFactory(privateKey(secretKey))));
        Object message = plainFactory.nextObject();
        // Compression is optional. Without it, the one-pass list must be the first decrypted
        // object.
        if (message instanceof PGPCompressedData) {
            plainFactory = new BcPGPObjectFactory(((PGPCompressedData) message).getDataStream());
            message = plainFactory.nextObject();
        }
        if (!(message instanceof PGPOnePassSignatureList)) {
            throw new PGPException("message not signed");
        }
        PGPOnePassSignature onePass = ((PGPOnePassSignatureList) message).get(0);
        // A literal packet must follow the one-pass list; any other object raises a
        // ClassCastException.
        PGPLiteralData literal = (PGPLiteralData) plainFactory.nextObject();
        byte[] data = literal.getInputStream().readAllBytes();
        onePass.init(new BcPGPContentVerifierBuilderProvider(), bankKey);
        onePass.update(data);
        PGPSignatureList signatures = (PGPSignatureList) plainFactory.nextObject();
        // Besides verifying, the signature must come from the key that publicKey returns, which is
        // the first encryption-capable bank key. Only the first one-pass entry and the first
        // signature are checked.
        if (onePass.getKeyID() != bankKey.getKeyID() || !onePass.verify(signatures.get(0))) {
            throw new PGPException("signature check failed");
        }
        // verify() needs the decrypted stream read to its end, so it runs after the literal data
        // is consumed. A message without an integrity packet skips this check.
        if (encrypted.isIntegrityProtected() && !encrypted.verify()) {
            throw new PGPException("integrity check failed");
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Returns the setting as armoured text. A value containing the armour header is used as it is;
     * any other value is MIME Base64-decoded, which tolerates line breaks. An empty or missing
     * setting fails with a PGPException naming the parameter.
     */
    private static String key(String name) throws PGPException {
        String value = RequestContextUtils.getBankParameterValue(name);
        if (StringUtils.isEmpty(value)) {
            throw new PGPException("PGP key not configured: " + name);
        }
        return value.contains("-----BEGIN PGP") ? value
                : new String(Base64.getMimeDecoder().decode(value), StandardCharsets.US_ASCII);
    }

    /**
     * Returns the first encryption-capable key in ring order. That same key encrypts requests in
     * encry and is the only signer accepted in decry.
     */
    private static PGPPublicKey publicKey(String armored) throws IOException, PGPException {
        Iterator<PGPPublicKeyRing> rings = new BcPGPPublicKeyRingCollection(PGPUtil.getDecoderStream(
                new ByteArrayInputStream(armored.getBytes(StandardCharsets.US_ASCII)))).getKeyRings();
        while (rings.hasNext()) {
            Iterator<PGPPublicKey> keys = rings.next().getPublicKeys();
            while (keys.hasNext()) {
                PGPPublicKey k = keys.next();
                if (k.isEncryptionKey()) {
                    return k;
                }
            }
        }
        throw new PGPException("no PGP public key found");
    }

    /**
     * Returns the first signing-capable secret key. The algorithm of its public key selects the
     * signer in encry.
     */
    private static PGPSecretKey secretKey(String armored) throws IOException, PGPException {
        Iterator<PGPSecretKeyRing> rings = new BcPGPSecretKeyRingCollection(PGPUtil.getDecoderStream(
                new ByteArrayInputStream(armored.getBytes(StandardCharsets.US_ASCII)))).getKeyRings();
        while (rings.hasNext()) {
            Iterator<PGPSecretKey> keys = rings.next().getSecretKeys();
            while (keys.hasNext()) {
                PGPSecretKey k = keys.next();
                if (k.isSigningKey()) {
                    return k;
                }
            }
        }
        throw new PGPException("no PGP secret key found");
    }

    /**
     * A missing password becomes an empty one, which suits a key stored without a passphrase.
     */
    private static PGPPrivateKey privateKey(PGPSecretKey secretKey) throws PGPException {
        String password = RequestContextUtils.getBankParameterValue(DbsDcMetaDataImpl.customPgpPriKeyPd);
        return secretKey.extractPrivateKey(new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider())
                .build(password == null ? new char[0] : password.toCharArray()));
    }
}
