/*
 * Builds a Base64 SHA1withRSA signature over the given bytes with a private key taken from a
 * PKCS#12 keystore held in memory. The keystore is opened and searched for a key entry holding a
 * private key, and that key signs the data. The key is looked up again on each call, because
 * nothing is cached between calls.
 */
package kd.ebg.aqap.banks.pab.opa.sign.util;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Enumeration;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * Signs a message with the platform's PKCS#12 certificate: RSA-SHA1 over the message bytes, the
 * signature Base64-encoded (the head names the algorithm RSA-SHA1).
 */
public class B2BICUtils {

    public static final String ALGORITHM = "SHA1withRSA";

    public static String sign(byte[] data, String charset, byte[] pfx, String password) {
        try {
            // A null password becomes an empty char array. The same array both opens the keystore
            // and unlocks its keys, so a keystore whose key has its own separate password cannot
            // be used here.
            char[] pass = password == null ? new char[0] : password.toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(new ByteArrayInputStream(pfx), pass);
            PrivateKey privateKey = null;
            Enumeration<String> aliases = store.aliases();
            // The search stops at the first alias, in the keystore's enumeration order, that holds
            // a private key. Entries holding only certificates are skipped.
            while (privateKey == null && aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (store.isKeyEntry(alias)) {
                    Key key = store.getKey(alias, pass);
                    if (key instanceof PrivateKey) {
                        privateKey = (PrivateKey) key;
                    }
                }
            }
            if (privateKey == null) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("证书中没有私钥。", "B2BICUtils_0", "ebg-aqap-banks-pab-opa", new Object[0]));
            }
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initSign(privateKey);
            signature.update(data);
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("签名失败：%s", "B2BICUtils_1", "ebg-aqap-banks-pab-opa", new Object[0]), e.getMessage()), e);
        }
    }
}
