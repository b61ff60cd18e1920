/*
 * Checks that a string was signed with a given RSA key. verifyWithKey rejects empty input,
 * parsePublicKey turns a Base64 X.509 key into a PublicKey, and verifySignature checks a Base64
 * SHA1withRSA signature over the data's bytes. A badly encoded signature, an unusable key or a
 * failed check yields false. A malformed key spec raises IOException, and a missing algorithm
 * becomes a RuntimeException.
 */
package fm.nassifzeytoun.utilities;

import android.text.TextUtils;
import android.util.Base64;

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
 * A helper class encapsulating RSA signature verification functionality.
 */
public class RsaSignatureVerifier {

    public static PublicKey parsePublicKey(String encodedKey) throws IOException {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, and that exception
            // is not caught here.
            byte[] rawKey = Base64.decode(encodedKey, Base64.DEFAULT);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(rawKey);

            return keyFactory.generatePublic(x509EncodedKeySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            throw new IOException(msg);
        }
    }

    public static boolean verifySignature(
            PublicKey publicKey, String signedData, String signatureString) {
        byte[] signature;
        try {
            signature = Base64.decode(signatureString, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, which is UTF-8 on Android, so the signer
            // must have signed the same byte encoding.
            sig.update(signedData.getBytes());
            if (!sig.verify(signature)) {
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            return false;
        } catch (SignatureException e) {
            return false;
        }
    }

    public static boolean verifyWithKey(String publicKeyEncoded, String signedData, String signature) throws IOException {
        // Any null or empty argument returns false before the key is parsed.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKeyEncoded) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key = parsePublicKey(publicKeyEncoded);
        return verifySignature(key, signedData, signature);
    }


}
