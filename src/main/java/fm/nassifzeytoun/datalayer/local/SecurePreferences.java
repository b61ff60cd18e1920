/*
 * Wraps a SharedPreferences file so that string values are stored AES-encrypted and
 * Base64-encoded, with keys optionally encrypted too. The constructor hashes a passphrase with
 * SHA-256 into a 256-bit key. It then sets up a CBC cipher pair for values and an ECB cipher for
 * keys; encrypting a key the same way each time lets it be found again. put, getString,
 * removeValue and clear go through the synchronized insiderHandler, which picks the action from
 * three flags. getInstance builds one shared instance over PREF_NAME.
 */
package fm.nassifzeytoun.datalayer.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurePreferences {

	/**
	 * Set lazily by getInstance; if construction fails it stays null, and getInstance returns
	 * null.
	 */
	public static SecurePreferences instance = null;
	public static final String PREF_NAME = "personal_power_pref";
	/**
	 * This exception will be thrown if something is wrong with the Encryption/Decryption
	 */
	public static class SecurePreferencesException  extends Exception{
		public SecurePreferencesException(Throwable e) {
			super(e);
		}
	}
	/**
	 * Preferences instance
	 */
	private final SharedPreferences preferences;
	private final static String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private final static String KEY_TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private final static String SECRET_KEY_HASH_TRANSFORMATION = "SHA-256";
	private final static String CHARSET = "UTF-8";
	/**
	 * Ciphers
	 */
	private final Cipher writer;
	private final Cipher reader;

	/**
	 * Cipher instance for keys
	 */
	private final Cipher keyWriter;
	/**
	 * This flag determines whether the keys of the key/value pairs in the shared preferences should be encrypted as well
	 */
	private final boolean encryptKeys;
	/**
	 * The three ciphers must exist before initCiphers can initialise them with the derived key.
	 * Any security or encoding failure is wrapped in SecurePreferencesException and no object is
	 * built.
	 */
	public SecurePreferences(Context context, String sharedPreferencesName,
			String secureKey, boolean encryptKeys)
					throws SecurePreferencesException {
		try {
			this.writer = Cipher.getInstance(TRANSFORMATION);
			this.reader = Cipher.getInstance(TRANSFORMATION);
			this.keyWriter = Cipher.getInstance(KEY_TRANSFORMATION);
			initCiphers(secureKey);
			preferences = context.getSharedPreferences(sharedPreferencesName,
					Context.MODE_PRIVATE);
			this.encryptKeys = encryptKeys;
		} catch (GeneralSecurityException e) {
			throw new SecurePreferencesException(e);
		} catch (UnsupportedEncodingException e) {
			throw new SecurePreferencesException(e);
		}
	}
	/**
	 * Runs one doFinal and wraps any failure, such as a padding error on data that can't be
	 * decrypted, in SecurePreferencesException.
	 */
	private static byte[] convert(Cipher cipher, byte[] bs)
			throws SecurePreferencesException {
		try {
			return cipher.doFinal(bs);
		} catch (Exception e) {
			throw new SecurePreferencesException(e);
		}
	}
	public static SecurePreferences getInstance(Context context) {
		if (instance == null) {
			try {
				instance = new SecurePreferences(context, PREF_NAME, "YOUR_PREFERENCES_PASSWORD", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}
	/**
	 * Receives a key that insiderHandler has already passed through toKey. commit writes
	 * synchronously; any failure is only printed, so the caller is not told the write was skipped.
	 */
	private void putValue(String key, String value) {
		try {
			final String secureValueEncoded = encrypt(value, writer);
			preferences.edit().putString(key, secureValueEncoded).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * With encryptKeys off, the key is used as given. If encryption fails, the exception is
	 * printed and "" is returned in place of the encrypted key.
	 */
	private String toKey(String key) {
		if (encryptKeys) {
			try {
				return encrypt(key, keyWriter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		} else {
			return key;
		}
	}
	public void clear() {
		insiderHandler(false, false, false, "", "");
	}

	/**
	 * Applies the same key transformation as writes, so entries stored under encrypted keys are
	 * found.
	 */
	public boolean containsKey(String key) {
		return preferences.contains(toKey(key));
	}

	/**
	 * Any passphrase yields a 32-byte SHA-256 digest, which AES accepts as a 256-bit key.
	 */
	protected byte[] createKeyBytes(String secretKey)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(SECRET_KEY_HASH_TRANSFORMATION);
		md.reset();
		byte[] keyBytes = md.digest(secretKey.getBytes(CHARSET));
		return keyBytes;
	}

	/**
	 * Reverses encrypt: Base64 decoding without line wraps, then the CBC reader cipher, then UTF-8
	 * decoding.
	 */
	protected String decrypt(final String securedEncodedValue)
			throws SecurePreferencesException {
		final byte[] securedValue = Base64.decode(securedEncodedValue,
				Base64.NO_WRAP);
		final byte[] value = convert(reader, securedValue);
		try {
			return new String(value, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new SecurePreferencesException(e);
		}
	}

	/**
	 * The cipher is a parameter so one method serves both values (writer) and keys (keyWriter).
	 * NO_WRAP keeps the output on one line, so it can be stored as a preference key.
	 */
	protected String encrypt(final String value, final Cipher writer)
			throws SecurePreferencesException {
		byte[] secureValue;
		try {
			secureValue = convert(writer, value.getBytes(CHARSET));
		} catch (UnsupportedEncodingException e) {
			throw new SecurePreferencesException(e);
		}
		String secureValueEncoded = Base64.encodeToString(secureValue, Base64.NO_WRAP);
		return secureValueEncoded;
	}

	/**
	 * Fills an IV exactly one block long, 16 bytes for AES, from the start of a constant string's
	 * bytes. Because the IV is fixed, writer and reader share it without storing it.
	 */
	protected IvParameterSpec getIv() {
		byte[] iv = new byte[writer.getBlockSize()];
		System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, iv, 0, writer.getBlockSize());
		IvParameterSpec ivParams = new IvParameterSpec(iv);
		return ivParams;
	}

	protected SecretKeySpec getSecretKey(String key)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		byte[] keyBytes = createKeyBytes(key);
		SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, TRANSFORMATION);
		return secretKeySpec;
	}
	public String getString(String key) {
		return insiderHandler(false, false, true, key, "");
	}
	/**
	 * keyWriter gets no IV because ECB takes none. writer and reader share the key and IV, so a
	 * value encrypted by one decrypts with the other.
	 */
	protected void initCiphers(String secureKey)
			throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
		IvParameterSpec ivSpec = getIv();
		SecretKeySpec secretKey = getSecretKey(secureKey);
		writer.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
		reader.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

		keyWriter.init(Cipher.ENCRYPT_MODE, secretKey);
	}
	/**
	 * Flags are checked in the order put, remove, get, so the first true flag wins, and all false
	 * clears the whole file. On put, a null value removes the entry instead of storing it. get
	 * returns "" both when the key is absent and when decryption fails, so those cases look the
	 * same to callers.
	 */
	protected synchronized String insiderHandler(Boolean put, Boolean remove, Boolean get, String key, String value){
		if(put){
			if(value == null) {
				preferences.edit().remove(toKey(key)).commit();
			} else
			{
				putValue(toKey(key), value);
			}
			return "";
		} else if(remove){
			preferences.edit().remove(toKey(key)).commit();
			return "";
		} else if(get){
			try {
				// toKey runs twice here; both calls give the same string because the ECB key
				// cipher has no IV.
				if (preferences.contains(toKey(key))) {
					final String encryptedValue = preferences.getString(toKey(key), "");
					return  decrypt(encryptedValue);
				} else {
					return "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		} else {
			if(!put && !get && !remove){
				preferences.edit().clear().commit();
			}
			return "";
		}
	}
	/**
	 * Routing through insiderHandler serializes writes with reads on this instance's lock.
	 */
	public void put(String key, String value) {
		insiderHandler(true, false, false, key, value);
	}
	public void removeValue(String key) {
		insiderHandler(false, true, false, key, "");
	}
}
