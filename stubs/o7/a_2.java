// Stand-in for the outside crypt-storage library that StoragePlugin calls as o7.a_2.a(code,
// argument, context); it can't be had. Code "56" stores {"key","value"}, "57" reads {"key"}; both
// answer {"status","statusCode","message"}. Values are kept AES-GCM encrypted in private
// SharedPreferences, under a key this stand-in makes on first use.
package o7;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class a_2 {
    private static final String STORE = "crypt_storage";
    private static final String KEY_ENTRY = "crypt_storage.key";
    private static final int NONCE_BYTES = 12;

    private a_2() {
    }

    public static String a(String code, String argument, Context context) {
        try {
            JSONObject request = new JSONObject(argument);
            SharedPreferences store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
            String key = request.getString("key");
            if ("56".equals(code)) {
                store.edit().putString(key, encrypt(request.getString("value"), secretKey(store))).commit();
                return answer("OK", "201", new JSONObject().put("key", key));
            }
            if ("57".equals(code)) {
                String sealed = store.getString(key, null);
                if (sealed == null) {
                    return answer("ERROR", "-1020", "no value for key " + key);
                }
                return answer("OK", "200", new JSONObject().put("key", key).put("value", decrypt(sealed, secretKey(store))));
            }
            return answer("ERROR", "-1001", "unknown code " + code);
        } catch (JSONException e) {
            return answer("ERROR", "-1000", "bad argument: " + e.getMessage());
        } catch (GeneralSecurityException e) {
            return answer("ERROR", "-1010", "crypto failure: " + e.getMessage());
        }
    }

    private static String answer(String status, String statusCode, Object message) {
        try {
            return new JSONObject().put("status", status).put("statusCode", statusCode).put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKey secretKey(SharedPreferences store) throws GeneralSecurityException {
        String encoded = store.getString(KEY_ENTRY, null);
        if (encoded == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey key = generator.generateKey();
            store.edit().putString(KEY_ENTRY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
            return key;
        }
        return new SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES");
    }

    private static String encrypt(String value, SecretKey key) throws GeneralSecurityException {
        byte[] nonce = new byte[NONCE_BYTES];
        new SecureRandom().nextBytes(nonce);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce));
        byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[NONCE_BYTES + sealed.length];
        System.arraycopy(nonce, 0, out, 0, NONCE_BYTES);
        System.arraycopy(sealed, 0, out, NONCE_BYTES, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private static String decrypt(String sealed, SecretKey key) throws GeneralSecurityException {
        byte[] in = Base64.decode(sealed, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, NONCE_BYTES));
        return new String(cipher.doFinal(in, NONCE_BYTES, in.length - NONCE_BYTES), StandardCharsets.UTF_8);
    }
}
