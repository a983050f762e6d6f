/*
 * Stores small values encrypted in a private SharedPreferences file. When the platform keystore
 * has no entry under its alias, the constructor creates an RSA key pair there, then a random
 * 16-byte AES key and a 12-byte IV; it stores the AES key RSA-encrypted and both values
 * Base64-encoded. encrypt and decrypt unwrap the AES key with the private key on every call and
 * run AES/GCM with the saved IV, returning an empty string on failure. The named getters and
 * setters build on these and pass byte arrays through ISO-8859-1 text.
 */
package com.torvifen.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.util.Base64;
import android.util.Log;

import com.splunk.mint.Mint;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class KeyStoreHelper {

    private static final String TAG = KeyStoreHelper.class.getSimpleName();
    /**
     * The value that saveInitAbcVersionToSharedPreferences stores and initAbc compares against;
     * changing it makes initAbc return false until the new value is saved.
     */
    private static final int INIT_ABC_VERSION = 1;
    private static final String KEYSTORE_PROVIDER = "AndroidKeyStore";
    private static final String KEYSTORE_ALIAS = "KEYSTORE_PUMPSCANNER";
    private static final String SHARED_PREF_NAME = "KEYSTORE_SETTING";
    private static final String PREF_KEY_AES = "PREF_KEY_AES";
    private static final String PREF_KEY_IV = "PREF_KEY_IV";
    /**
     * This padding must be one the key pair was generated with, or the keystore key is refused at
     * cipher init.
     */
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
    private static final String AES_MODE = "AES/GCM/NoPadding";
    private static String PREF_A = "A";
    private static String PREF_AB = "AB";
    private static String PREF_C = "C";
    private static String PREF_CD = "Cd";
    private static String PREF_E = "E";
    private static String PREF_EF = "Ef";
    private static String PREF_INIT_ABC = "init_abc";
    public static final String ISO_8859_1 = "ISO-8859-1";

    private SharedPreferences sharedPreferences;
    private KeyStore keyStore;

    public KeyStoreHelper(Context context) {
        try {
            sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            // A keystore must be loaded before use, and the platform keystore takes no stream,
            // hence null.
            keyStore.load(null);
            // Key material is created only when the alias is absent; whenever the alias exists,
            // the saved AES key and IV are assumed present. The order matters: the old IV is
            // cleared first, then the RSA pair is made, and only after that can genAESKey wrap its
            // key with the new public key.
            if (!keyStore.containsAlias(KEYSTORE_ALIAS)) {
                setIV("");
                genKeyStoreKey(context);
                genAESKey();
            }
        } catch (Exception e) {
            // Failures are only logged, so the object is still built even if key setup did not
            // finish.
            Log.e(TAG.concat(" "), "Exception: " + e.getMessage(), e);
        }
    }


    /**
     * @param encodedIV @NonNull String
     * @hide set IV (IVParameterSpec)
     */
    private void setIV(String encodedIV) {
        putString(PREF_KEY_IV, encodedIV);
    }

    /**
     * @return byte[]
     * @hide get IV (IVParameterSpec)
     */
    private byte[] getIV() {
        // An IV that was never set reads as an empty string and decodes to an empty array.
        return Base64.decode(getString(PREF_KEY_IV), Base64.DEFAULT);
    }

    /**
     * @param base64AESKey AES Key has been encrypted by RSA
     * @hide set private AES KEY
     */
    private void setAESKey(String base64AESKey) {
        putString(PREF_KEY_AES, base64AESKey);
    }

    /**
     * @return SecretKeySpec
     * @hide Get AES Key
     */
    private SecretKeySpec getAESKey() throws Exception {
        // The AES key is unwrapped with the keystore private key on every call instead of being
        // kept in memory.
        String encryptedKey = getString(PREF_KEY_AES);
        byte[] key = decryptRSA(encryptedKey);
        return new SecretKeySpec(key, AES_MODE);
    }

    /**
     * @param preferenceKey String
     * @return String
     * @hide get String from SharedPreference data
     */
    private String getString(String preferenceKey) {

        return sharedPreferences.getString(preferenceKey, "");
    }

    /**
     * @param preferenceKey String
     * @param value         @NonNull String
     *                      put String into SharedPreferences
     */
    private void putString(String preferenceKey, String value) {

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getString already sees the new value.
        sharedPreferences.edit().putString(preferenceKey, value).apply();
    }

    private int getInt(String preferenceKey, int defaultValue) {
        return sharedPreferences.getInt(preferenceKey, defaultValue);
    }

    private void putInt(String preferenceKey, int value) {
        sharedPreferences.edit().putInt(preferenceKey, value).apply();
    }

    /**
     * @throws Exception
     * @hide generate KeyStoreKey based -on sdk version
     */
    private void genKeyStoreKey(Context context) throws Exception {

        // KeyGenParameterSpec exists from API 23; older devices must describe the pair with
        // KeyPairGeneratorSpec and its self-signed certificate fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            generateRSAKey_AboveApi23();
        } else {
            generateRSAKey_BelowApi23(context);
        }
    }

    /**
     * @throws Exception
     * @hide generate RSA Key for devices whose sdk version is >=23
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void generateRSAKey_AboveApi23() throws Exception {
        KeyPairGenerator keyPairGenerator;
        keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_PROVIDER);
        keyPairGenerator.initialize(
                new KeyGenParameterSpec.Builder(
                        KEYSTORE_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .build());
        // The returned pair is not kept, because it lives in the keystore under KEYSTORE_ALIAS and
        // encryptRSA and decryptRSA look it up by alias.
        keyPairGenerator.generateKeyPair();
    }

    /**
     * @param context @NonNull Context
     *                generate RSA Key for devices whose sdk version is < 23
     */
    private void generateRSAKey_BelowApi23(Context context) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The certificate is valid from now until thirty years ahead.
        end.add(Calendar.YEAR, 30);

        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(KEYSTORE_ALIAS)
                .setSubject(new X500Principal("CN=" + KEYSTORE_ALIAS))
                .setSerialNumber(BigInteger.TEN)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();
        KeyPairGenerator keyPairGenerator;
        keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_PROVIDER);
        keyPairGenerator.initialize(spec);
        keyPairGenerator.generateKeyPair();
    }

    /**
     * @param decrypted @NonNull String
     *
     * @return String
     * encode
     */
    public String encrypt(String decrypted) {
        // Any failure, from key lookup to cipher errors, is logged and turned into an empty
        // string, so no exception reaches the caller.
        try {
            return encryptAES(decrypted);
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
        return "";
    }

    /**
     * @param encrypted @NonNull String
     *
     * @return String
     * decode
     */

    public String decrypt(String encrypted) {
        // Same contract as encrypt: any exception is logged and an empty string is returned.
        try {
            return decryptAES(encrypted);
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
        return "";
    }

    /**
     * @param decrypted @NonNull byte[]
     *
     * @return String
     * encrypt byte[] by RSA
     */
    private String encryptRSA(byte[] decrypted) throws Exception {
        // Wrapping needs only the public key from the certificate stored under the alias.
        PublicKey publicKey = keyStore.getCertificate(KEYSTORE_ALIAS).getPublicKey();
        Cipher cipher = Cipher.getInstance(RSA_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encodeBytes = cipher.doFinal(decrypted);
        return Base64.encodeToString(encodeBytes, Base64.DEFAULT);
    }

    /**
     * @param encrypted @NonNull String
     *
     * @return byte[]
     * decrypt string by RSA
     */
    private byte[] decryptRSA(String encrypted) throws Exception {
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(KEYSTORE_ALIAS, null);
        Cipher cipher = Cipher.getInstance(RSA_MODE);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] encryptedBytes = Base64.decode(encrypted, Base64.DEFAULT);
        return cipher.doFinal(encryptedBytes);
    }

    /**
     * @throws Exception
     * @hide generate AES Key
     */
    private void genAESKey() throws Exception {
        // IV --> Initial vector
        int keyGenerator_Length = 16;
        int IV_Length = 12;
        // The 16 random bytes in nonce become an AES-128 key, and the 12-byte IV matches the usual
        // GCM nonce length.
        byte[] nonce = new byte[keyGenerator_Length];
        SecureRandom random = new SecureRandom();
        random.nextBytes(nonce);
        byte[] iv = random.generateSeed(IV_Length);
        // The IV is saved as plain Base64, while the key bytes are RSA-encrypted before storing.
        setIV(Base64.encodeToString(iv, Base64.DEFAULT));

        // AES Key
        byte[] key = nonce;
        String encryptedKey = encryptRSA(key);
        setAESKey(encryptedKey);
    }

    /**
     * @param decrypted @NonNull String
     *
     * @return String
     * @throws Exception encrypt by AES
     */
    private String encryptAES(String decrypted) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        // decryptAES reads the same saved IV, so a ciphertext decrypts only while that preference
        // still holds the value used here.
        cipher.init(Cipher.ENCRYPT_MODE, getAESKey(), new IvParameterSpec(getIV()));
        // Text is turned into bytes with the platform default charset, and decryptAES rebuilds the
        // String the same way, so the two must stay paired.
        byte[] decryptedBytes = cipher.doFinal(decrypted.getBytes());
        return Base64.encodeToString(decryptedBytes, Base64.DEFAULT);
    }

    /**
     * @param encrypted @NonNull String
     *
     * @return String
     * @throws Exception decrypt by AES
     */
    private String decryptAES(String encrypted) throws Exception {
        byte[] encryptedBytes = encrypted.getBytes();
        encryptedBytes = Base64.decode(encryptedBytes, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.DECRYPT_MODE, getAESKey(), new IvParameterSpec(getIV()));
        return new String(cipher.doFinal(encryptedBytes));
    }

    private void saveString(String sharedPreferenceKey, byte[] valueByte) {
        try {
            // ISO-8859-1 maps each byte value from 0 to 255 to exactly one character and back, so
            // any byte array survives the trip through String. For example, 0xE9 becomes 'é' and
            // returns as 0xE9.
            putString(sharedPreferenceKey, this.encrypt(new String(valueByte, ISO_8859_1)));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "saveString for sharedPreferenceKey: ", e);
        }
    }

    private byte[] getBytes(String sharedPreferenceKey) {
        // A failed decrypt yields an empty string, so this then returns an empty array, not null.
        // Null comes back only when the charset conversion throws, and that case is also reported
        // through Mint.
        String encryptString = this.decrypt(getString(sharedPreferenceKey));
        try {
            return encryptString.getBytes(ISO_8859_1);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "getBytes for sharedPreferenceKey: ", e);
            Mint.logException(TAG.concat(": getBytes "), "sharedPreferenceKey: " + sharedPreferenceKey + " google play store: false", e);
            return null;
        }
    }

    public boolean initAbc() {
        // Reads -1 when nothing was ever saved, so a fresh install gets false; once 1 is stored,
        // it returns true.
        return this.getInt(PREF_INIT_ABC, -1) == INIT_ABC_VERSION;
    }

    public void saveInitAbcVersionToSharedPreferences() {
        putInt(PREF_INIT_ABC, INIT_ABC_VERSION);
    }

    public String getA() {
        // Returns the ISO-8859-1 text that setA stored, not bytes; encoding it back with
        // ISO-8859-1 gives the original array. An empty string is also what decrypt returns on
        // failure.
        return this.decrypt(getString(PREF_A));
    }

    public void setA(byte[] A) {
        this.saveString(PREF_A, A);
    }

    public String getAb() {
        // Like getA, returns text instead of bytes for the value written by setAb.
        return this.decrypt(getString(PREF_AB));
    }

    public void setAb(byte[] AB) {
        this.saveString(PREF_AB, AB);
    }

    public byte[] getC() {
        // Unlike getA and getAb, this getter and the other byte getters turn the decrypted text
        // back into bytes through getBytes.
        return this.getBytes(PREF_C);
    }

    public void setC(byte[] C) {
        saveString(PREF_C, C);
    }

    public byte[] getCd() {
        return this.getBytes(PREF_CD);
    }

    public void setCd(byte[] Cd) {
        this.saveString(PREF_CD, Cd);
    }

    public byte[] getE() {
        return this.getBytes(PREF_E);
    }

    public void setE(byte[] E) {
        this.saveString(PREF_E, E);
    }

    public byte[] getEf() {
        return this.getBytes(PREF_EF);
    }

    public void setEf(byte[] Ef) {
        this.saveString(PREF_EF, Ef);
    }
}
