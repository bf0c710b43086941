/*
 * Checks a store signature over purchase data in three steps: check the inputs are present, turn
 * the base64 public key into an RSA PublicKey, then verify a SHA1withRSA signature over the data's
 * UTF-8 bytes. Each failure is logged under TAG and returns false or null instead of throwing, so
 * callers see one answer for every kind of failure.
 */
package com.daltetia.aware.utils.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the store, with the app's base64 encoded RSA public key.
 * Anything that cannot be checked (no data, no signature, a key that does not decode) fails.
 */
public class Security {
    private static final String TAG = "IABUtil/Security";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Null and "" both count as missing for any of the three arguments, and the key is not
        // decoded in that case.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey)
                || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        PublicKey key = generatePublicKey(base64PublicKey);
        if (key == null) {
            return false;
        }
        return verify(key, signedData, signature);
    }

    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            // The decoded bytes must be an X.509 SubjectPublicKeyInfo structure. Text that is not
            // base64 makes Base64.decode throw IllegalArgumentException, caught below, and the
            // method then returns null.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "RSA not available.", e);
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "Invalid public key.");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Public key is not base64.");
        }
        return null;
    }

    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        try {
            // The signature text is base64 and decoded to raw bytes. Text that is not base64 ends
            // in the IllegalArgumentException branch and returns false.
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // The data is hashed as UTF-8 bytes, so the signedData string must be the exact text
            // that was signed.
            sig.update(signedData.getBytes(Charset.forName("UTF-8")));
            if (!sig.verify(signatureBytes)) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(TAG, "Signature exception.");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Signature is not base64.");
        }
        return false;
    }
}
