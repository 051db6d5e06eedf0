/*
 * Runs sign-up, login, password reset, profile update and token renewal through the DoActions
 * singleton, against the server from StandInBackend.server(). Accepted steps that return nothing
 * report through SuccessException, so assertThrows checks success and failure alike. Verification
 * codes are read back from server.accounts. The UserInfo singleton holds the access and refresh
 * tokens and the user id that later calls use, so each test first signs up or logs in. Mobiles and
 * emails come from one shared counter, so no two tests register the same identity.
 */
package ir.solveno.dictation.utils;

import com.google.gson.JsonObject;

import ir.solveno.dictation.database.Accent;
import ir.solveno.dictation.database.Province;
import ir.solveno.dictation.exceptions.AlreadyExistException;
import ir.solveno.dictation.exceptions.ExpiredCodeVerificationException;
import ir.solveno.dictation.exceptions.InvalidCodeVerificationException;
import ir.solveno.dictation.exceptions.InvalidFormatException;
import ir.solveno.dictation.exceptions.InvalidTokenException;
import ir.solveno.dictation.exceptions.SuccessException;
import ir.solveno.dictation.exceptions.UserNotFoundException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.image.Image;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.backend.BackendServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Account jobs as the login, register, forget-password and profile screens run them through
 * DoActions, against the backend stand-in.
 */
class AccountActionsTest {

    /**
     * Every newMobile or newEmail call takes the next value from 1001 on, so each identity differs
     * within a run.
     */
    private static final AtomicInteger next = new AtomicInteger(1000);
    private static BackendServer server;
    private static DoActions doActions;
    private static UserInfo userInfo;

    @BeforeAll
    static void start() {
        server = StandInBackend.server();
        doActions = DoActions.getInstance();
        userInfo = UserInfo.getInstance();
    }

    private static String newMobile() {
        // The counter is padded to seven digits: 1001 gives "09120001001", an eleven-digit mobile
        // number.
        return "0912" + String.format("%07d", next.incrementAndGet());
    }

    private static String newEmail() {
        return "user" + next.incrementAndGet() + "@example.com";
    }

    @Test
    void registerByMobile() throws Exception {
        String mobile = newMobile();
        assertThrows(SuccessException.class, () -> doActions.phoneRegister(mobile));
        String code = server.accounts.lastCodeSentTo(mobile);
        // Picks a five-digit code that is sure to differ from the real one, whatever that is.
        String wrong = code.equals("00000") ? "11111" : "00000";
        assertThrows(InvalidCodeVerificationException.class, () -> doActions.phoneCodeVerification(mobile, wrong));
        // the password cannot be set before the code is verified
        assertThrows(ExpiredCodeVerificationException.class,
                () -> doActions.phoneRegistrationSetPassword("سارا", "احمدی", "Passw0rd", mobile));
        // After the real code is accepted, setting the password is allowed.
        assertThrows(SuccessException.class, () -> doActions.phoneCodeVerification(mobile, code));

        // Besides returning the token map, this stores the access token and user id in UserInfo,
        // as the assertions below show.
        HashMap<String, String> tokens = doActions.phoneRegistrationSetPassword("سارا", "احمدی", "Passw0rd", mobile);

        assertEquals(tokens.get("access"), userInfo.getAccess());
        assertTrue(userInfo.getUser_id() > 0);
        JsonObject profile = doActions.getProfile();
        assertEquals(mobile, profile.get("mobile_number").getAsString());
        assertEquals("سارا", profile.get("first_name").getAsString());
        assertTrue(profile.get("is_mobile_verified").getAsBoolean());
        assertThrows(AlreadyExistException.class, () -> doActions.phoneRegister(mobile));
        // A five-digit number is refused as badly formed before any code is sent.
        assertThrows(InvalidFormatException.class, () -> doActions.phoneRegister("12345"));
    }

    @Test
    void logIn() throws Exception {
        String mobile = StandInBackend.signUpNewUser();
        long registeredId = userInfo.getUser_id();
        // Clearing the access token makes sure the value compared below is the one login stored.
        userInfo.setAccess(null);

        HashMap<String, String> tokens = doActions.login(mobile, StandInBackend.PASSWORD);

        assertEquals(tokens.get("access"), userInfo.getAccess());
        assertEquals(tokens.get("refresh"), userInfo.getRefresh());
        assertEquals(registeredId, userInfo.getUser_id());
        // A fresh email has no account, so login reports UserNotFoundException.
        assertThrows(UserNotFoundException.class, () -> doActions.login(newEmail(), StandInBackend.PASSWORD));
    }

    @Test
    void forgottenPasswordByEmail() throws Exception {
        String email = newEmail();
        assertThrows(SuccessException.class, () -> doActions.emailRegister(email));
        String registerCode = server.accounts.lastCodeSentTo(email);
        assertThrows(SuccessException.class, () -> doActions.emailCodeVerification(email, registerCode));
        doActions.emailRegistrationSetPassword("رضا", "کریمی", "Old0password", email);
        // Asking for a reset for an unregistered email fails before any code is sent.
        assertThrows(UserNotFoundException.class, () -> doActions.emailForget(newEmail()));

        assertThrows(SuccessException.class, () -> doActions.emailForget(email));
        String code = server.accounts.lastCodeSentTo(email);
        assertThrows(SuccessException.class, () -> doActions.emailCodeVerification(email, code));
        HashMap<String, String> tokens = doActions.emailForgetSetPassword(email, "New0password");

        assertNotNull(tokens.get("access"));
        // the verification is used up by the reset
        assertThrows(ExpiredCodeVerificationException.class, () -> doActions.emailForgetSetPassword(email, "Other0password"));
        // After the reset, the old password is refused in the same way as an unknown account.
        assertThrows(UserNotFoundException.class, () -> doActions.login(email, "Old0password"));
        // The new password logs in without an exception.
        doActions.login(email, "New0password");
    }

    @Test
    void profileUpdateAndReadBack(@TempDir Path dir) throws Exception {
        StandInBackend.signUpNewUser();
        // Fetching provinces and accents fills Province.getAll and Accent.getAll; the indexes
        // below need at least four provinces and two accents.
        doActions.getProvinces();
        doActions.getAccents();
        long province = Province.getAll().get(3).getId();
        long accent = Accent.getAll().get(1).getId();
        HashMap<String, String> info = new HashMap<>();
        info.put("first_name", "مریم");
        info.put("last_name", "حسینی");
        info.put("birthday_year", "1370");
        info.put("gender", "female");
        info.put("province_id", String.valueOf(province));
        info.put("accent_id", String.valueOf(accent));
        info.put("education_level_id", "4");
        doActions.completeProfile(info);

        JsonObject profile = doActions.getProfile();
        assertEquals("مریم", profile.get("first_name").getAsString());
        assertEquals("حسینی", profile.get("last_name").getAsString());
        assertEquals("1370", profile.get("birthday_year").getAsString());
        assertEquals("female", profile.get("gender").getAsString());
        assertEquals(province, profile.get("province").getAsLong());
        assertEquals(accent, profile.get("accent").getAsLong());
        assertEquals(4, profile.get("education_level").getAsLong());
        // The profile never set an email, so the field comes back as JSON null, not a string.
        assertTrue(profile.get("email").isJsonNull());

        HashMap<String, String> email = new HashMap<>();
        email.put("email", "not-an-email");
        assertThrows(InvalidFormatException.class, () -> doActions.completeProfile(email));
        HashMap<String, String> unknownProvince = new HashMap<>();
        unknownProvince.put("province_id", "999");
        // A province id of 999 does not exist and is rejected as a format error.
        assertThrows(InvalidFormatException.class, () -> doActions.completeProfile(unknownProvince));

        File picture = dir.resolve("me.png").toFile();
        // The 6 by 4 size lets the downloaded avatar's width of 6 show that the same picture came
        // back.
        BufferedImage image = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", picture);
        assertThrows(SuccessException.class, () -> doActions.updateProfileAvatar("مریم", "حسینی", picture));
        String avatar = doActions.getProfile().get("avatar").getAsString();
        assertFalse(avatar.isEmpty());
        Image downloaded = DoActionHelper.getInstance().downloadAvatar(avatar);
        assertEquals(6, downloaded.getWidth());
    }

    @Test
    void expiredAccessRenewedWithRefresh() throws Exception {
        StandInBackend.signUpNewUser();
        // Once the access token is expired, getProfile fails until renewAccessWithRefresh fetches
        // a new access token.
        StandInBackend.expireAccess();
        assertThrows(InvalidTokenException.class, () -> doActions.getProfile());

        doActions.renewAccessWithRefresh();

        assertNotNull(doActions.getProfile().get("id"));
        userInfo.setRefresh("broken.token.value");
        // A malformed refresh token cannot renew access.
        assertThrows(InvalidTokenException.class, () -> doActions.renewAccessWithRefresh());
    }
}
