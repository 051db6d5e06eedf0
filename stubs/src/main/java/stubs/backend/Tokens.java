package stubs.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the backend's JWT issuer (simplejwt style): HS256 tokens with token_type, exp, iat,
 * jti and a numeric user_id, signed with a key made at start-up.
 */
class Tokens {

    private final byte[] key = new byte[32];

    Tokens() {
        new SecureRandom().nextBytes(key);
    }

    String issue(long userId, String type, long lifetimeSeconds) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject payload = new JsonObject();
        payload.addProperty("token_type", type);
        payload.addProperty("exp", now + lifetimeSeconds);
        payload.addProperty("iat", now);
        payload.addProperty("jti", UUID.randomUUID().toString().replace("-", ""));
        payload.addProperty("user_id", userId);
        String unsigned = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + encode(payload.toString());
        return unsigned + "." + sign(unsigned);
    }

    /**
     * The user id of a well-signed, unexpired token of the given type, or -1.
     */
    long verify(String token, String type) {
        if (token == null) {
            return -1;
        }
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(sign(parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII),
                parts[2].getBytes(StandardCharsets.US_ASCII))) {
            return -1;
        }
        JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!type.equals(payload.get("token_type").getAsString())
                || payload.get("exp").getAsLong() <= System.currentTimeMillis() / 1000) {
            return -1;
        }
        return payload.get("user_id").getAsLong();
    }

    private static String encode(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
