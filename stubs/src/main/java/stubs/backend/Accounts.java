/*
 * The constructor registers each route handler on the BackendServer, and all account state lives
 * in this object's maps. Signing up runs in three steps. sendCode stores a five-digit code per
 * identifier and copies it into the outbox, allowing a resend after 30 s at the earliest. verify
 * marks the code as verified if it is no more than 120 s old. register or resetPassword then
 * consumes that verification within 600 s and returns new tokens under "extra". Passwords are kept
 * as SHA-256 hex, and Tokens issues and checks the access and refresh tokens. updateProfile
 * validates every field before changing any, and a new e-mail or mobile clears that field's
 * verified flag.
 */
package stubs.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the backend's account service: log in and token refresh, registration and
 * forgotten password by mobile or e-mail with verification codes (printed to the log instead of
 * being sent), the profile and the avatar. Authenticated calls send "Token <access JWT>".
 */
public class Accounts {

    public static class User {
        public final long id;
        String firstName;
        String lastName;
        String mobile;
        String email;
        String passwordHash;
        String birthdayYear;
        String gender;
        Long province;
        Long educationLevel;
        Long accent;
        boolean mobileVerified;
        boolean emailVerified;
        String avatar = "";

        User(long id) {
            this.id = id;
        }
    }

    private static class Verification {
        final String purpose;
        final String code;
        final long sentAt;
        long verifiedAt;

        Verification(String purpose, String code, long sentAt) {
            this.purpose = purpose;
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    static final long CODE_LIFETIME_MS = 120_000;
    static final long VERIFIED_LIFETIME_MS = 600_000;
    static final long RESEND_INTERVAL_MS = 30_000;
    private static final String REGISTER = "register";
    private static final String FORGET = "forget";

    private final transient BackendServer server;
    private final Tokens tokens = new Tokens();
    private final transient SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, Verification> verifications = new HashMap<>();
    private final Map<String, Long> lastSent = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private long nextUserId = 1;
    private transient long accessLifetimeSeconds = 300;
    private transient long refreshLifetimeSeconds = 7 * 24 * 3600;

    Accounts(BackendServer server) {
        this.server = server;
        server.route("POST", "/v1/auth/login", this::login);
        server.route("POST", "/v1/auth/token/refresh", this::refresh);
        server.route("POST", "/v1/auth/register/phone", r -> sendCode(r, "mobile_number", REGISTER));
        server.route("POST", "/v1/auth/register/email", r -> sendCode(r, "email", REGISTER));
        server.route("POST", "/v1/auth/forget/phone", r -> sendCode(r, "mobile_number", FORGET));
        server.route("POST", "/v1/auth/forget/email", r -> sendCode(r, "email", FORGET));
        server.route("POST", "/v1/auth/verify/phone", r -> verify(r, "mobile_number"));
        server.route("POST", "/v1/auth/verify/email", r -> verify(r, "email"));
        server.route("POST", "/v1/auth/register/phone/set-password", r -> register(r, "mobile_number"));
        server.route("POST", "/v1/auth/register/email/set-password", r -> register(r, "email"));
        server.route("POST", "/v1/auth/forget/phone/set-password", r -> resetPassword(r, "mobile_number"));
        server.route("POST", "/v1/auth/forget/email/set-password", r -> resetPassword(r, "email"));
        server.route("GET", "/v1/user/profile", r -> profile(authenticate(r)));
        server.route("PATCH", "/v1/user/profile/update", this::updateProfile);
        server.route("PUT", "/v1/user/profile/avatar", this::updateAvatar);
    }

    /**
     * Lifetime of access tokens issued from now on (default 300 s).
     */
    public void setAccessLifetimeSeconds(long seconds) {
        synchronized (server) {
            accessLifetimeSeconds = seconds;
        }
    }

    /**
     * The last verification code sent to a mobile number or e-mail address (the user's inbox).
     */
    public String lastCodeSentTo(String identifier) {
        synchronized (server) {
            return outbox.get(identifier);
        }
    }

    /**
     * The user of the request's "Token <access>" header; token_not_valid otherwise.
     */
    public User authenticate(Request request) {
        String header = request.header("Authorization");
        long id = header != null && header.startsWith("Token ") ? tokens.verify(header.substring(6).trim(), "access") : -1;
        User user = users.get(id);
        if (user == null) {
            throw tokenNotValid("AccessToken", "access");
        }
        return user;
    }

    private static ApiError tokenNotValid(String tokenClass, String tokenType) {
        ApiError error = new ApiError(401, "token_not_valid", "توکن نامعتبر است یا منقضی شده است.", "Given token not valid for any token type");
        JsonObject message = error.body.getAsJsonArray("messages").get(0).getAsJsonObject();
        message.addProperty("token_class", tokenClass);
        message.addProperty("token_type", tokenType);
        return error;
    }

    private Object login(Request request) {
        String username = trim(request.body.get("username"));
        User user;
        if (isEmail(username)) {
            user = findBy("email", username);
        } else if (normalizeMobile(username) != null) {
            user = findBy("mobile_number", normalizeMobile(username));
        } else {
            throw ApiError.badRequest("invalid_username", "نام کاربری نامعتبر است.");
        }
        if (user == null || !hash(request.body.get("password")).equals(user.passwordHash)) {
            throw new ApiError(401, "user_not_found", "کاربری با این نام کاربری و رمز عبور یافت نشد.");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("refresh", tokens.issue(user.id, "refresh", refreshLifetimeSeconds));
        answer.addProperty("access", tokens.issue(user.id, "access", accessLifetimeSeconds));
        return answer;
    }

    private Object refresh(Request request) {
        long id = tokens.verify(request.body.get("refresh"), "refresh");
        if (!users.containsKey(id)) {
            throw tokenNotValid("RefreshToken", "refresh");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("access", tokens.issue(id, "access", accessLifetimeSeconds));
        return answer;
    }

    private Object sendCode(Request request, String key, String purpose) {
        String identifier = identifier(request, key, key);
        User user = findBy(key, identifier);
        if (REGISTER.equals(purpose) && user != null) {
            throw exists(key);
        }
        if (FORGET.equals(purpose) && user == null) {
            throw new ApiError(404, "user_not_found", "کاربری با این مشخصات یافت نشد.");
        }
        long now = System.currentTimeMillis();
        Long previous = lastSent.get(purpose + ":" + identifier);
        if (previous != null && now - previous < RESEND_INTERVAL_MS) {
            throw new ApiError(429, "too_many_requests", "درخواست بیش از حد مجاز. لطفا کمی بعد دوباره تلاش کنید.");
        }
        String code = String.format("%05d", random.nextInt(100000));
        lastSent.put(purpose + ":" + identifier, now);
        verifications.put(identifier, new Verification(purpose, code, now));
        outbox.put(identifier, code);
        server.log("verification code for " + identifier + ": " + code);
        return message("code_sent", "کد تایید ارسال شد.");
    }

    private Object verify(Request request, String key) {
        String identifier = identifier(request, key, key);
        Verification verification = verifications.get(identifier);
        String code = trim(request.body.get("code"));
        if (verification == null || !verification.code.equals(code)) {
            throw ApiError.badRequest("invalid_verification_code", "کد تایید نادرست است.");
        }
        long now = System.currentTimeMillis();
        if (now - verification.sentAt > CODE_LIFETIME_MS) {
            throw ApiError.badRequest("expired_verification_code", "کد تایید منقضی شده است.");
        }
        verification.verifiedAt = now;
        return message("code_verified", "کد تایید شد.");
    }

    /**
     * Takes the finished verification of the identifier for the purpose, or expired_verification_code.
     */
    private void consumeVerification(String identifier, String purpose) {
        Verification verification = verifications.get(identifier);
        if (verification == null || !verification.purpose.equals(purpose) || verification.verifiedAt == 0
                || System.currentTimeMillis() - verification.verifiedAt > VERIFIED_LIFETIME_MS) {
            throw ApiError.badRequest("expired_verification_code", "کد تایید منقضی شده است. لطفا دوباره درخواست کد دهید.");
        }
        verifications.remove(identifier);
    }

    private Object register(Request request, String key) {
        String identifier = identifier(request, key, key);
        if (findBy(key, identifier) != null) {
            throw exists(key);
        }
        String password = password(request);
        consumeVerification(identifier, REGISTER);
        User user = new User(nextUserId++);
        user.firstName = trim(request.body.get("first_name"));
        user.lastName = trim(request.body.get("last_name"));
        user.passwordHash = hash(password);
        if (key.equals("email")) {
            user.email = identifier;
            user.emailVerified = true;
        } else {
            user.mobile = identifier;
            user.mobileVerified = true;
        }
        users.put(user.id, user);
        server.log("registered user " + user.id + " (" + identifier + ")");
        return withTokens(message("registered", "ثبت نام با موفقیت انجام شد."), user);
    }

    private Object resetPassword(Request request, String key) {
        String identifier = identifier(request, key, key);
        User user = findBy(key, identifier);
        if (user == null) {
            throw new ApiError(404, "user_not_found", "کاربری با این مشخصات یافت نشد.");
        }
        String password = password(request);
        consumeVerification(identifier, FORGET);
        user.passwordHash = hash(password);
        return withTokens(message("password_changed", "رمز عبور با موفقیت تغییر کرد."), user);
    }

    private static String password(Request request) {
        String password = request.body.get("password");
        if (password == null || password.isBlank()) {
            throw ApiError.badRequest("invalid_password", "رمز عبور نامعتبر است.");
        }
        return password;
    }

    private JsonObject withTokens(JsonObject answer, User user) {
        JsonObject extra = new JsonObject();
        extra.addProperty("refresh", tokens.issue(user.id, "refresh", refreshLifetimeSeconds));
        extra.addProperty("access", tokens.issue(user.id, "access", accessLifetimeSeconds));
        answer.add("extra", extra);
        return answer;
    }

    private JsonObject profile(User user) {
        JsonObject profile = new JsonObject();
        profile.addProperty("id", user.id);
        profile.addProperty("first_name", user.firstName);
        profile.addProperty("last_name", user.lastName);
        profile.addProperty("mobile_number", user.mobile);
        profile.addProperty("email", user.email);
        profile.addProperty("birthday_year", user.birthdayYear);
        profile.addProperty("gender", user.gender);
        profile.addProperty("province", user.province);
        profile.addProperty("education_level", user.educationLevel);
        profile.addProperty("accent", user.accent);
        profile.addProperty("is_mobile_verified", user.mobileVerified);
        profile.addProperty("is_email_verified", user.emailVerified);
        profile.addProperty("avatar", user.avatar);
        return profile;
    }

    private Object updateProfile(Request request) {
        User user = authenticate(request);
        Map<String, String> body = request.body;
        // check everything before changing anything
        String email = body.containsKey("email") ? trim(body.get("email")) : null;
        if (email != null) {
            if (!isEmail(email)) {
                throw invalid("email");
            }
            User other = findBy("email", email);
            if (other != null && other != user) {
                throw exists("email");
            }
        }
        String mobile = null;
        if (body.containsKey("mobile_number")) {
            mobile = normalizeMobile(body.get("mobile_number"));
            if (mobile == null) {
                throw invalid("mobile_number");
            }
            User other = findBy("mobile_number", mobile);
            if (other != null && other != user) {
                throw exists("mobile_number");
            }
        }
        String gender = body.get("gender");
        if (gender != null && !gender.equals("male") && !gender.equals("female")) {
            throw ApiError.badRequest("invalid_gender", "جنسیت نامعتبر است.");
        }
        String year = body.get("birthday_year");
        if (year != null && !year.trim().matches("\\d{4}")) {
            throw ApiError.badRequest("invalid_birthday_year", "سال تولد نامعتبر است.");
        }
        Long province = referenceId(body, "province_id", "provinces");
        Long education = referenceId(body, "education_level_id", "educations");
        Long accent = referenceId(body, "accent_id", "accents");

        if (body.containsKey("first_name")) {
            user.firstName = trim(body.get("first_name"));
        }
        if (body.containsKey("last_name")) {
            user.lastName = trim(body.get("last_name"));
        }
        if (email != null && !email.equals(user.email)) {
            user.email = email;
            user.emailVerified = false;
        }
        if (mobile != null && !mobile.equals(user.mobile)) {
            user.mobile = mobile;
            user.mobileVerified = false;
        }
        if (gender != null) {
            user.gender = gender;
        }
        if (year != null) {
            user.birthdayYear = year.trim();
        }
        if (province != null) {
            user.province = province;
        }
        if (education != null) {
            user.educationLevel = education;
        }
        if (accent != null) {
            user.accent = accent;
        }
        return profile(user);
    }

    private Long referenceId(Map<String, String> body, String key, String list) {
        String value = body.get(key);
        if (value == null) {
            return null;
        }
        try {
            long id = Long.parseLong(value.trim());
            if (server.referenceData.contains(list, id)) {
                return id;
            }
        } catch (NumberFormatException ignored) {
        }
        throw ApiError.badRequest("invalid_" + key, "مقدار " + key + " نامعتبر است.");
    }

    private Object updateAvatar(Request request) {
        User user = authenticate(request);
        Request.Upload upload = request.uploads.get("avatar");
        if (upload == null || upload.data.length == 0) {
            throw ApiError.badRequest("invalid_avatar", "تصویر ارسال نشده است.");
        }
        String name = upload.fileName;
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        String path = "avatars/" + user.id + "/" + UUID.randomUUID() + extension;
        if (!user.avatar.isEmpty()) {
            server.files.remove(user.avatar);
        }
        server.files.put(path, user.id, upload.contentType, upload.data);
        user.avatar = path;
        if (request.body.containsKey("first_name")) {
            user.firstName = trim(request.body.get("first_name"));
        }
        if (request.body.containsKey("last_name")) {
            user.lastName = trim(request.body.get("last_name"));
        }
        return profile(user);
    }

    /**
     * The mobile number or e-mail address sent under bodyKey, validated as kind.
     */
    private String identifier(Request request, String kind, String bodyKey) {
        String value = trim(request.body.get(bodyKey));
        if (kind.equals("email")) {
            if (!isEmail(value)) {
                throw invalid("email");
            }
            return value.toLowerCase();
        }
        String mobile = normalizeMobile(value);
        if (mobile == null) {
            throw invalid("mobile_number");
        }
        return mobile;
    }

    private User findBy(String key, String identifier) {
        for (User user : users.values()) {
            String value = key.equals("email") ? user.email : user.mobile;
            if (identifier != null && identifier.equalsIgnoreCase(value)) {
                return user;
            }
        }
        return null;
    }

    private static ApiError invalid(String key) {
        return key.equals("email") ? ApiError.badRequest("invalid_email", "ایمیل وارد شده نامعتبر است.")
                : ApiError.badRequest("invalid_mobile", "شماره موبایل وارد شده نامعتبر است.");
    }

    private static ApiError exists(String key) {
        return key.equals("email") ? ApiError.badRequest("email_exists", "این ایمیل قبلا ثبت شده است.")
                : ApiError.badRequest("mobile_exists", "این شماره موبایل قبلا ثبت شده است.");
    }

    private static JsonObject message(String code, String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", text);
        return answer;
    }

    private static boolean isEmail(String value) {
        return value != null && value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /**
     * 09xxxxxxxxx for an Iranian mobile number (also written +989..., 989... or 9...), else null.
     */
    private static String normalizeMobile(String value) {
        if (value == null || !value.trim().matches("(\\+98|0098|98|0)?9\\d{9}")) {
            return null;
        }
        String digits = value.trim();
        return "0" + digits.substring(digits.length() - 10);
    }

    private static String trim(String value) {
        return value == null ? null : value.trim();
    }

    private static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(password).getBytes(StandardCharsets.UTF_8));
            return java.util.HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
