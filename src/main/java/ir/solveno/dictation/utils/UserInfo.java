/*
 * Keeps the signed-in session as one shared instance, seeded from the persisted UserData record:
 * access and refresh tokens, the user id and a golden-plan flag. checkAccess renews the tokens and
 * writes them back. coordinationDbWithServer wipes user-scoped local tables and refills them
 * through DoActions, reporting progress; because the class is a JavaFX Task, call() can run that
 * same sync off the UI thread. initializePunctuation then loads punctuation into
 * PunctuationsProcessing, and logout clears both the stored record and the in-memory session.
 */
package ir.solveno.dictation.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.sentry.Sentry;

import ir.solveno.dictation.database.Boxes;
import ir.solveno.dictation.database.DateDb;
import ir.solveno.dictation.database.DefaultPunctuationMark;
import ir.solveno.dictation.database.DocumentLabel;
import ir.solveno.dictation.database.Label;
import ir.solveno.dictation.database.Plan;
import ir.solveno.dictation.database.PunctuationMark;
import ir.solveno.dictation.database.SpeechModel;
import ir.solveno.dictation.database.UserData;
import ir.solveno.dictation.exceptions.ConnectionException;
import ir.solveno.dictation.exceptions.ExceptionHandling;
import ir.solveno.dictation.exceptions.GeneralException;
import ir.solveno.dictation.exceptions.InvalidTokenException;
import ir.solveno.dictation.exceptions.NotExistException;
import ir.solveno.dictation.exceptions.ServerException;

import java.util.Base64;
import java.util.Date;
import java.util.List;

import javafx.concurrent.Task;

public class UserInfo extends Task {
    public static long previousTime = 0;
    public static int tryMaxCount = 4;
    private static UserInfo userInfo;
    private static UserData userData = UserData.get();
    private static DoActions doActions = DoActions.getInstance();
    private static ExceptionHandling exceptionHandling = ExceptionHandling.getInstance();
    /*
     * userData fetched from database and users is identified with these data
     * */
    private String access;
    private String refresh;
    private long user_id;
    private boolean haveGoldenPlan;

    private UserInfo() {
    }

    /**
     * Lazy and unsynchronized. checkAccess reads the static field directly, so this must have been
     * called before it.
     */
    public static UserInfo getInstance() {
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    /**
     * Returns false without a network call when the stored record or either token is missing.
     * Otherwise it copies the stored tokens into the singleton, asks DoActions to renew them, and
     * persists whatever tokens the singleton then holds. If any of the four caught failures
     * occurs, it returns false and the stored record is not written.
     */
    public static boolean checkAccess() {
        if (userData != null && userData.getAccess() != null && userData.getRefresh() != null) {
            userInfo.setAccess(userData.getAccess());
            userInfo.setRefresh(userData.getRefresh());
            try {
                doActions.renewAccessWithRefresh();
                userData.setRefresh(userInfo.getRefresh());
                userData.setAccess(userInfo.getAccess());
                UserData.put(userData);
            } catch (ConnectionException | InvalidTokenException | GeneralException | ServerException e) {
                System.out.println("not access");
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected Object call() throws Exception {
        coordinationDbWithServer();
        return null;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getRefresh() {
        return refresh;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public boolean isHaveGoldenPlan() {
        return haveGoldenPlan;
    }

    public void setHaveGoldenPlan(boolean haveGoldenPlan) {
        this.haveGoldenPlan = haveGoldenPlan;
    }

    /**
     * Reads the user_id claim from a JWT by base64url-decoding the second dot-separated segment
     * and parsing it as JSON. A payload of {"user_id":42} gives 42L. A token with no dot throws
     * ArrayIndexOutOfBoundsException.
     */
    public long decodeToken(String access) {
        String[] chunks = access.split("\\.");
        // JWT segments are base64url encoded
        Base64.Decoder decoder = Base64.getUrlDecoder();
        String header = new String(decoder.decode(chunks[0]));
        String payload = new String(decoder.decode(chunks[1]));
        JsonObject jsonObject = new Gson().fromJson(payload, JsonObject.class);
        long userId = Long.parseLong(String.valueOf(jsonObject.get("user_id")));
        return userId;
    }

    /**
     * The sync runs getUserPunctuationMark before initializePunctuation reads the local
     * PunctuationMark rows.
     */
    public void initializeBasic() throws InvalidTokenException, GeneralException, ConnectionException, NotExistException, ServerException {
        coordinationDbWithServer();
        System.out.println("here2");
        initializePunctuation();
    }

    public void coordinationDbWithServer() throws InvalidTokenException, GeneralException, ConnectionException, NotExistException, ServerException {
        boolean success = true;
        // These tables are emptied before anything is fetched, so even a signed-out run leaves
        // them empty apart from what getSpeechModel returns.
        DocumentLabel.removeAll(user_id);
        SpeechModel.removeAll();
        Label.removeAll(user_id);
        Plan.removeAll(user_id);
        updateProgress(10, 100);
        doActions.getSpeechModel();
        // Without both tokens and a positive user id only speech models are refreshed, and no sync
        // date is written.
        if (access == null || refresh == null || user_id <= 0) {
            return;
        }
        // Reference data is fetched only while no DateDb row exists for any user.
        if (Boxes.dateDbBox.isEmpty()) {
            coordinationSubscriptions();
        }
        doActions.getDocumentLabels();
        updateProgress(20, 100);
        doActions.getUserPunctuationMark();
        updateProgress(30, 100);
        doActions.getUserPlans();
        updateProgress(45, 100);
        doActions.getLabels();
        updateProgress(60, 100);
        // A stored row means an earlier sync completed. Documents changed since that date are then
        // fetched, removals are reconciled, and progress ends at 100. With no row, every document
        // is fetched and progress stops at 75.
        DateDb dateDb = DateDb.get(user_id);
        if (dateDb == null) {
            doActions.getAllDocumentForCoordination();
            updateProgress(75, 100);
        } else {
            doActions.getAllDocumentForCoordination(dateDb.getDate());
            updateProgress(70, 100);
            doActions.coordinationRemoveDocument();
            updateProgress(100, 100);

        }
        if (dateDb == null) {
            dateDb = new DateDb();
        }
        // Reached only if every fetch above returned normally, since any exception leaves the
        // method first. The next run fetches changes from this moment.
        if (success) {
            dateDb.setUserId(user_id);
            dateDb.setDate(new Date());
            DateDb.put(dateDb);
        }
    }

    /**
     * Defaults are added before the user's own marks. Both lists come from the local store, so
     * they hold what the last sync saved.
     */
    public void initializePunctuation() {
        List<DefaultPunctuationMark> defaultPunctuationMarkList = DefaultPunctuationMark.getAll(true);
        List<PunctuationMark> punctuationMarks = PunctuationMark.getAll(user_id, true);
        for (DefaultPunctuationMark defaultPunctuationMark : defaultPunctuationMarkList) {
            punctuationsProcessing.add(defaultPunctuationMark.getWord(), defaultPunctuationMark.getMark());
        }
        for (PunctuationMark punctuationMark : punctuationMarks) {
            punctuationsProcessing.add(punctuationMark.getWord(), punctuationMark.getMark());
        }
    }

    private static PunctuationsProcessing punctuationsProcessing = PunctuationsProcessing.getInstance();

    /**
     * Local plans are deleted first, so a failed fetch leaves none until a later sync succeeds;
     * syncUserPunctuation behaves the same for punctuation.
     */
    public void syncPlans() throws ConnectionException, GeneralException, InvalidTokenException, ServerException {
        Plan.removeAll(user_id);
        doActions.getUserPlans();
    }

    public void syncUserPunctuation() throws ConnectionException, GeneralException, InvalidTokenException, ServerException {
        PunctuationMark.removeAll(user_id);
        doActions.getUserPunctuationMark();
    }

    /**
     * Each fetch has its own try, so one failure does not stop the rest. Errors go to the shared
     * handler instead of propagating. Only the default-plans fetch handles an invalid token or a
     * missing resource, and a missing resource is sent to Sentry and printed.
     */
    private void coordinationSubscriptions() {
        try {
            doActions.getAccents();
        } catch (ConnectionException e) {
            exceptionHandling.connectionExceptionHandling(e);
        } catch (ServerException e) {
            exceptionHandling.serverExceptionHandling(e);
        } catch (GeneralException e) {
            exceptionHandling.generalExceptionHandling(e);
        }
        try {
            doActions.getEducations();
        } catch (GeneralException e) {
            exceptionHandling.generalExceptionHandling(e);
        } catch (ServerException e) {
            exceptionHandling.serverExceptionHandling(e);
        } catch (ConnectionException e) {
            exceptionHandling.connectionExceptionHandling(e);
        }
        try {
            doActions.getProvinces();
        } catch (GeneralException e) {
            exceptionHandling.generalExceptionHandling(e);
        } catch (ConnectionException e) {
            exceptionHandling.connectionExceptionHandling(e);
        } catch (ServerException e) {
            exceptionHandling.serverExceptionHandling(e);
        }
        try {
            doActions.getDefaultPunctuation();
        } catch (GeneralException e) {
            exceptionHandling.generalExceptionHandling(e);
        } catch (ConnectionException e) {
            exceptionHandling.connectionExceptionHandling(e);
        } catch (ServerException e) {
            exceptionHandling.serverExceptionHandling(e);
        }
        try {
            doActions.getDefaultPlans();
        } catch (ConnectionException e) {
            exceptionHandling.connectionExceptionHandling(e);
        } catch (GeneralException e) {
            exceptionHandling.generalExceptionHandling(e);
        } catch (InvalidTokenException e) {
            exceptionHandling.invalidTokenExceptionHandling(e);
        } catch (ServerException e) {
            exceptionHandling.serverExceptionHandling(e);
        } catch (NotExistException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }

    /**
     * Nulling the static userData makes every later checkAccess return false at once, since
     * nothing in this class assigns it again.
     */
    public void logout() {
        UserData.remove();
        refresh = null;
        access = null;
        user_id = 0;
        userData = null;
    }
}
