/*
 * getHashes reads the app's own package info with its signatures and hashes each certificate in
 * the order the platform lists them; AppUtils.getKeyHash logs the result.
 */
package fm.nassifzeytoun.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Base64 SHA-1 hashes of the certificates the app is signed with (the form social sign-in
 * consoles ask for).
 */
public class HashKeyHelper {
    private final Context context;

    public HashKeyHelper(Context context) {
        this.context = context;
    }

    public List<String> getHashes() {
        List<String> hashes = new ArrayList<>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null)
                return hashes;
            for (Signature signature : info.signatures) {
                // "SHA" resolves to SHA-1; a fresh digest per signature keeps each hash separate.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // NO_WRAP leaves out line breaks, so each hash fits on one line.
                hashes.add(Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // Failures are only printed; the returned list holds whatever was hashed before the
            // failure, possibly nothing.
            e.printStackTrace();
        }
        return hashes;
    }
}
