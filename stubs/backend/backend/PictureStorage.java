// Stands in for the picture-storage service that the app's upload SDK (qiniu) sends photos to; the start and the
// tests point the SDK's upload zone at BackendServer.uploadUrl(). It hands out upload tokens in the service's form
// (access key, signature of the encoded put policy made with this stand-in's own secret, the encoded put policy with
// scope and deadline), takes the SDK's form upload (token, key, file), keeps the bytes in memory under the key and
// answers as the service does; BackendServer serves the stored bytes at /pic/<key>.
package backend;

import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class PictureStorage {

    public static final String ACCESS_KEY = "standin-access-key";
    public static final String BUCKET = "chinababy";
    private static final int BLOCK = 4 << 20;

    private final byte[] secret = new byte[32];
    /**
     * The bytes are held only in memory for the life of this instance; a new instance starts empty
     * and nothing is kept past it, unlike the service.
     */
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();

    /**
     * Each instance draws its own secret, so only the instance that made a token accepts it. The
     * service signs with the account's fixed secret key instead.
     */
    PictureStorage() {
        new SecureRandom().nextBytes(secret);
    }

    /** An upload token for the bucket, good for an hour. */
    String token() {
        String policy = "{\"scope\":\"" + BUCKET + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        String encoded = base64(policy.getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    /** Stores a form upload (its token, key and file parts); the reply's code is the HTTP status. */
    BackendState.Reply upload(Map<String, byte[]> form) {
        String[] token = text(form.get("token")).split(":");
        if (token.length != 3 || !ACCESS_KEY.equals(token[0]) || !sign(token[2]).equals(token[1])) {
            return new BackendState.Reply(401, "bad token", null);
        }
        String policy = new String(Base64.getUrlDecoder().decode(token[2]), StandardCharsets.UTF_8);
        if (JsonParser.parseString(policy).getAsJsonObject().get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            return new BackendState.Reply(401, "token out of date", null);
        }
        byte[] file = form.get("file");
        if (file == null) {
            return new BackendState.Reply(400, "file not specified", null);
        }
        String hash = hash(file);
        String key = form.containsKey("key") ? text(form.get("key")) : hash;
        byte[] before = stored.putIfAbsent(key, file);
        if (before != null && !Arrays.equals(before, file)) {
            return new BackendState.Reply(614, "file exists", null);
        }
        return new BackendState.Reply(200, null, BackendState.obj("hash", hash, "key", key));
    }

    /** The bytes stored under the key, or null. */
    byte[] get(String key) {
        return stored.get(key);
    }

    private String sign(String encodedPolicy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return base64(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The service's hash: 0x16 and the SHA-1 of the bytes, or past one 4 MiB block 0x96 and the SHA-1 of the blocks' SHA-1s. */
    private static String hash(byte[] data) {
        ByteArrayOutputStream sums = new ByteArrayOutputStream();
        for (int i = 0; i == 0 || i < data.length; i += BLOCK) {
            sums.write(sha1(Arrays.copyOfRange(data, i, Math.min(data.length, i + BLOCK))), 0, 20);
        }
        byte[] out = new byte[21];
        out[0] = (byte) (data.length <= BLOCK ? 0x16 : 0x96);
        System.arraycopy(data.length <= BLOCK ? sums.toByteArray() : sha1(sums.toByteArray()), 0, out, 1, 20);
        return base64(out);
    }

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static String text(byte[] part) {
        return part == null ? "" : new String(part, StandardCharsets.UTF_8);
    }
}
