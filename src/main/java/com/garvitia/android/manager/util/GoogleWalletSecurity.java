/*
 * Verification runs in two stages. First the Base64 key is decoded and parsed as an X.509 RSA
 * public key. Then the Base64 signature is checked against the UTF-8 bytes of the signed data.
 * Empty inputs return false before either stage runs.
 */
package com.garvitia.android.manager.util;

import android.text.TextUtils;
import android.util.Base64;

import com.garvitia.android.common.ILog;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a Play purchase was signed by the store with the app's RSA key (SHA1withRSA over the
 * purchase JSON). A key that can't be read raises IOException; anything else that doesn't verify
 * is false.
 */
public class GoogleWalletSecurity {
    private static final String TAG = "Indo.GWS";

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        // An empty argument is logged and rejected before anything is decoded.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            ILog.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }

        PublicKey key;
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (IllegalArgumentException | NoSuchAlgorithmException | InvalidKeySpecException e) {
            // Key errors are raised rather than returned as false, so the caller can tell a
            // malformed key from a purchase that fails verification.
            throw new IOException("Invalid public key: " + e);
        }

        try {
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // getBytes("UTF-8") declares UnsupportedEncodingException, a subclass of IOException,
            // so it propagates through the method's throws clause.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(signatureBytes);
        } catch (IllegalArgumentException | NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
            ILog.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }
}
