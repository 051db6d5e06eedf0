/*
 * Turns each server operation of the dictation app, from sign-up and login through documents,
 * labels, plans and punctuation marks to plain lists such as accents and provinces, into one
 * blocking Java method. Each method builds a request from its arguments and runs it synchronously
 * with Retrofit's execute(). On success it maps the JSON onto database entities, stamps them with
 * the current user id, and writes them through the entities' static put and remove methods before
 * returning them. List methods share one paging scheme: ten items first, then, when the reported
 * count is higher, the rest in a second request from offset ten. The shared UserInfo instance
 * holds the session: login, token renewal and the set-password methods write the tokens, and every
 * authenticated call reads the access token, so a token has to be set before those calls. Several
 * methods call others here, chiefly getDocument after label changes, so exceptions from the inner
 * call reach the outer caller.
 */
package ir.solveno.dictation.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.sentry.Sentry;

import ir.solveno.dictation.api.ContentFromUrl;
import ir.solveno.dictation.api.DictationService;
import ir.solveno.dictation.api.ServerSingleton;
import ir.solveno.dictation.database.Accent;
import ir.solveno.dictation.database.DefaultPlan;
import ir.solveno.dictation.database.DefaultPunctuationMark;
import ir.solveno.dictation.database.Document;
import ir.solveno.dictation.database.DocumentLabel;
import ir.solveno.dictation.database.Education;
import ir.solveno.dictation.database.FileNameHashCode;
import ir.solveno.dictation.database.Label;
import ir.solveno.dictation.database.Plan;
import ir.solveno.dictation.database.Province;
import ir.solveno.dictation.database.PunctuationMark;
import ir.solveno.dictation.database.SpeechModel;
import ir.solveno.dictation.database.UserData;
import ir.solveno.dictation.exceptions.AlreadyExistException;
import ir.solveno.dictation.exceptions.ConnectionException;
import ir.solveno.dictation.exceptions.ExpiredCodeVerificationException;
import ir.solveno.dictation.exceptions.GeneralException;
import ir.solveno.dictation.exceptions.InvalidCodeVerificationException;
import ir.solveno.dictation.exceptions.InvalidDataException;
import ir.solveno.dictation.exceptions.InvalidFormatException;
import ir.solveno.dictation.exceptions.InvalidTokenException;
import ir.solveno.dictation.exceptions.NotExistException;
import ir.solveno.dictation.exceptions.ServerException;
import ir.solveno.dictation.exceptions.SuccessException;
import ir.solveno.dictation.exceptions.TooManyRequestException;
import ir.solveno.dictation.exceptions.UserNotFoundException;
import ir.solveno.dictation.ui.notification.Notifications;
import ir.solveno.dictation.ui.notification.TrayNotification;

import java.io.File;
import java.io.IOException;
import java.net.ProtocolException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jsoup.Jsoup;

import retrofit2.Response;

/**
 * Wraps each server call, maps failures to the app's exceptions and mirrors successful results
 * into the local store. Authenticated calls send "Token " followed by the current access token
 * from UserInfo. A 500 reply is reported to Sentry before anything else. An IOException becomes
 * ServerException, also reported to Sentry, when checkUserConnection says the machine is online,
 * and ConnectionException when it is not. An error body that is not JSON, such as an HTML error
 * page, is announced with a notice and then ends as GeneralException (ServerException in
 * emailRegister, which declares no GeneralException). Several void actions report success by
 * throwing SuccessException, so callers have to catch it as the normal result.
 */
public class DoActions {

    /**
     * Shared session state. Every authenticated method reads the access token from it and most
     * stamp stored entities with its user id; login, renewAccessWithRefresh and the four
     * set-password methods write new tokens into it. Because the field is static, a token change
     * made by one of those methods is seen by the next call of any other method.
     */
    private static final UserInfo userInfo = UserInfo.getInstance();
    /**
     * The Retrofit interface for the dictation API. Each public method makes one or two execute()
     * calls on it, and execute() blocks the calling thread until a reply arrives or an IOException
     * is thrown. Calling these methods on the JavaFX application thread would therefore freeze the
     * UI until they return.
     */
    private static final DictationService dictationService = ServerSingleton.getInstance().getDictationService();
    private static final ContentFromUrl contentUrlService = ServerSingleton.getInstance().getContentUrlService();
    /**
     * Handles the side steps shared by many methods: reporting 500 replies, checking whether the
     * machine is online after an IOException, downloading document HTML from its content URL,
     * building a changed Document from trash and archive replies, comparing id arrays, and
     * downloading exported files.
     */
    private static final DoActionHelper doactionHelper = DoActionHelper.getInstance();
    /**
     * The in-memory word-to-mark table. createPunctuationMark, editPunctuationMark and
     * deletePunctuationMark change it alongside the stored PunctuationMark rows so the two agree.
     */
    private static PunctuationsProcessing punctuationsProcessing = PunctuationsProcessing.getInstance();
    private static DoActions doActions;

    /**
     * Creates the instance on the first call and hands back the same object afterwards. All the
     * state the methods use lives in static fields, so the instance itself carries nothing.
     */
    public static DoActions getInstance() {

        if (doActions == null)
            doActions = new DoActions();

        return doActions;
    }

    /**
     * Flattens the top-level members of a JSON object into strings. Each value is rendered with
     * JsonElement.toString(). A JSON string prints with a leading double quote, so the text
     * between its first and second quote is kept. Numbers, booleans, null and nested values are
     * kept as their JSON text. For example, {"access":"ab.cd","lifetime":300,"ok":true} gives
     * access → ab.cd, lifetime → 300 and ok → true. login and renewAccessWithRefresh read their
     * tokens from this map.
     */
    public HashMap<String, String> getHashMap(JsonObject jsonObject) {
        HashMap<String, String> hashMap = new HashMap<>();

        Set<String> key = jsonObject.keySet();

        for (int i = 0; i < key.size(); i++) {
            // The value is looked up again by the key at position i, since the set is indexed by
            // turning it into an array. The entry order is whatever the JsonObject's key set
            // yields, which has no effect on the resulting map.
            String value = String.valueOf(jsonObject.get(String.valueOf(key.toArray()[i])));
            // The first character decides the case. Only a JSON string starts with a quote once
            // printed, so a number such as 300 or the literal null falls to the else branch and is
            // kept verbatim.
            if (value.charAt(0) == '\"')
                hashMap.put(String.valueOf(key.toArray()[i]), String.valueOf(jsonObject.get(String.valueOf(key.toArray()[i]))).split("\"")[1]);
            else
                hashMap.put(String.valueOf(key.toArray()[i]), String.valueOf(jsonObject.get(String.valueOf(key.toArray()[i]))));
        }
        return hashMap;
    }

    /**
     * Creates a label on the server and mirrors it locally. The store is checked first by label
     * text, so a label already stored fails with AlreadyExistException before any request is made.
     * On success, Gson maps the reply onto Label. The current user id is set before Label.put, so
     * the stored row carries the id of the user who was logged in when it was saved. The stored
     * label is also returned.
     */
    public Label createLabel(String label) throws AlreadyExistException, ServerException, ConnectionException, GeneralException, InvalidTokenException, InvalidDataException {

        Label dbLabel = Label.get(label);
        if (dbLabel != null) {
            throw new AlreadyExistException();
        }

        String token = userInfo.getAccess();
        HashMap<String, String> info = new HashMap<>();
        info.put("label", label);
        try {
            // The label text travels in a form map under the key label, with the fa-ir language
            // code and a Token authorisation header.
            Response<JsonObject> response = dictationService.postLabelCreate("fa-ir", "Token " + token, info).execute();
            JsonObject jsonObject = null;
            if (!response.isSuccessful()) {

                // For this call a 400 ends here with InvalidDataException and a fixed message.
                // This happens before the error body is read, so a 400 never reaches the
                // error-code checks below.
                if (response.code() == 400)
                    throw new InvalidDataException("متن برچسب خالی است");

                //sentry eror capture
                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;

                try {
                    // An OkHttp response body can be read only once, so it is parsed straight into
                    // ApiResponse. The checks below use its getCode, getMessage and getDetail
                    // getters and the first entry of getMessages. Methods that need the raw text
                    // as well read it into a string first.
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    // Platform.runLater hands the notice to the JavaFX application thread, where
                    // UI objects have to be created and shown, and returns at once.
                    // GeneralException is therefore thrown without waiting for the notice to
                    // appear.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("اطلاعات به درستی دیافت نشد.\nلطفا بعدا تلاش کنید.", Notifications.WARNING);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                // The code decides the exception. label_exists carries the server's message into
                // AlreadyExistException. token_not_valid takes its text from the first entry of
                // messages rather than from message. Any other code ends as GeneralException.
                if (apiResponse.getCode().equals("label_exists")) {
                    throw new AlreadyExistException(apiResponse.getMessage());
                } else if (apiResponse.getCode().equals("token_not_valid")) {
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                } else {
                    throw new GeneralException();
                }
            } else {
                // The success body is the created label, mapped field by field; the user id is not
                // read from it but taken from UserInfo.
                dbLabel = new Gson().fromJson(response.body(), Label.class);
                dbLabel.setUserId(userInfo.getUser_id());
                Label.put(dbLabel);
                return dbLabel;
            }
        } catch (IOException e) {

            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);
                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Renames label id on the server, stores the returned label for the current user, then
     * refreshes the stored documents that carry it. A detail of exactly "Not found." maps to
     * NotExistException and the code token_not_valid to InvalidTokenException. Both checks guard
     * against null fields, so an error body with neither ends as GeneralException.
     */
    public Label updateLabel(long id, String text) throws InvalidTokenException, NotExistException, GeneralException, ConnectionException, ServerException {
        String access = userInfo.getAccess();

        HashMap<String, String> info = new HashMap<>();
        info.put("label", text);
        try {
            // The label id goes in the URL and the new text in the form map under the key label,
            // the same key createLabel uses.
            Response<JsonObject> response = dictationService.putUserLabelUpdate("fa-ir", "Token " + access, id, info).execute();

            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }
                ApiResponse apiResponse = null;
                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("اطلاعات به درستی دیافت نشد.\nلطفا بعدا تلاش کنید.", Notifications.WARNING);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }


                if (apiResponse.getDetail() != null && apiResponse.getDetail().equals("Not found."))
                    throw new NotExistException("برچسب مورد نظر موجود نیست");
                else if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else
                    throw new GeneralException();

            } else {

                Label label = new Gson().fromJson(response.body(), Label.class);
                label.setUserId(userInfo.getUser_id());
                // The label has to be stored before updateDocumentWithEditedLabel runs, because
                // that method finds documents through the label object and refetches each one. If
                // the refetch throws, the exception propagates after the label row has already
                // been saved, so the rename stays stored locally.
                Label.put(label);
                // if label change all document that have this label should be update
                //get document that have this label and put in user documents
                updateDocumentWithEditedLabel(label);
                return label;

            }

        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);
                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Deletes label id on the server and cleans up the local store. Success is reported by
     * throwing SuccessException with a fixed message. A caller therefore handles that exception as
     * the normal outcome and every other exception as a failure. Unlike updateLabel, the not-found
     * check here compares the detail ignoring case.
     */
    public void removeLabel(long id) throws ConnectionException, NotExistException, InvalidTokenException, GeneralException, SuccessException, ServerException {
        String access = userInfo.getAccess();

        try {
            Response<JsonObject> response = dictationService.deleteUserLabel("fa-ir", "Token " + access, id).execute();

            if (!response.isSuccessful()) {
                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;

                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getDetail() != null && apiResponse.getDetail().equalsIgnoreCase("Not found."))
                    throw new NotExistException("برچسب مورد نظر موجود نیست");
                else if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else
                    throw new GeneralException();
            } else {

                // The order matters. The label is read and its documents refetched while the row
                // still exists, then the row is removed. Last, getDocumentLabels reloads the
                // document-label links from the server, so the stored links reflect the server's
                // list after the delete. Any exception from these steps replaces the
                // SuccessException.
                updateDocumentWithEditedLabel(Label.get(id));
                Label.remove(id);
                getDocumentLabels();
                throw new SuccessException("برچسب مورد نظر با موفقیت حذف شد");
            }
        } catch (IOException e) {
            // a ProtocolException here is treated as a completed delete
            if (e instanceof ProtocolException) {
                // The same three cleanup steps as the success branch, in the same order, followed
                // by the same success message.
                updateDocumentWithEditedLabel(Label.get(id));
                Label.remove(id);
                getDocumentLabels();

                throw new SuccessException("برچسب مورد نظر با موفقیت حذف شد");
            } else {
                if (doactionHelper.checkUserConnection()) {
                    Sentry.captureException(e);
                    throw new ServerException();
                } else
                    throw new ConnectionException();
            }
        }


    }

    /**
     * Downloads the user's labels in at most two pages, stamps each with the current user id and
     * stores the whole list with one Label.put. The returned list holds exactly what the server
     * sent. Labels that exist only locally are neither returned nor removed here.
     */
    public ArrayList<Label> getLabels() throws ConnectionException, InvalidTokenException, GeneralException, ServerException {
        String access = userInfo.getAccess();

        try {
            // The arguments 10 and 0 are the page size and the offset: the first ten labels.
            Response<JsonObject> response = dictationService.getUserLabelList("fa-ir", "Token " + access, 10, 0).execute();
            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }
                ApiResponse apiResponse = null;

                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else
                    throw new GeneralException();

            } else {
                // count is the server's total across all pages, which is why it can exceed the ten
                // items asked for. It is read through its JSON text and parsed as an int.
                String cnt = String.valueOf(response.body().get("count"));
                int count = Integer.valueOf(cnt);
                ArrayList<Label> labels = new ArrayList<>();
                // With a count of 0 the results array is not read at all and the list stays empty,
                // so Label.put is called with an empty list.
                if (count > 0)
                    labels = new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Label>>() {
                    }.getType());
                if (count > 10) {
                    // Second page: offset 10, with a limit of everything that remains. For count
                    // 23 the first call returns items 0 to 9, and this call asks for 13 items from
                    // offset 10, so the two pages together cover all 23. Every paged list method
                    // in this class uses the same arithmetic.
                    response = dictationService.getUserLabelList("fa-ir", "Token " + access, count - 10, 10).execute();

                    if (!response.isSuccessful()) {

                        if (response.code() == 500) {
                            doactionHelper.captureExceptionSentryServerError();
                        }
                        ApiResponse apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                        if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                            throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                        else
                            throw new GeneralException();

                    } else {
                        ArrayList<Label> offsetLabel = new ArrayList<>();
                        offsetLabel = new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Label>>() {
                        }.getType());
                        labels.addAll(offsetLabel);
                    }
                }
                // The user id is set on every label, from both pages, before the single store call
                // below.
                for (int i = 0; i < labels.size(); i++) {
                    labels.get(i).setUserId(userInfo.getUser_id());
                }
                Label.put(labels);
                return labels;
            }

        } catch (IOException e) {

            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);
                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }


    /**
     * Sends the profile fields in info unchanged and returns the reply body as it came; nothing is
     * stored locally. The request uses the language code fa_ir, with an underscore, as the
     * registration calls do, while label and document calls use fa-ir.
     */
    public JsonObject completeProfile(HashMap<String, String> info) throws ConnectionException, InvalidTokenException, GeneralException, InvalidFormatException, AlreadyExistException, TooManyRequestException, ServerException {
        System.out.println("complete profile");
        String access = userInfo.getAccess();
        for (String key : info.keySet()) {
            System.out.println(key + " : " + info.get(key));
        }
        try {
            // The map's keys become the request's form fields, so the caller decides which profile
            // fields change; the printed lines above and below are console output only.
            Response<JsonObject> response = dictationService.updateProfile("fa_ir", "Token " + access, info).execute();
            System.out.println("execute");
            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }
                ApiResponse apiResponse = null;


                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                // The checks run in order and the first match wins. Format errors and duplicates
                // for email or mobile come first, then too_many_requests, then any other 400 as
                // InvalidFormatException, and only after that token_not_valid. A 400 that carries
                // an unlisted code is therefore reported as a format error. A body without any
                // code ends as GeneralException.
                if (apiResponse.getCode() != null) {
                    if (apiResponse.getCode().equals("invalid_email") || apiResponse.getCode().equals("invalid_mobile")) {
                        throw new InvalidFormatException(apiResponse.getMessage());
                    } else if (apiResponse.getCode().equals("email_exists") || apiResponse.getCode().equals("mobile_exists")) {
                        throw new AlreadyExistException(apiResponse.getMessage());
                    } else if (apiResponse.getCode().equals("too_many_requests")) {
                        throw new TooManyRequestException(apiResponse.getMessage());
                    } else if (response.code() == 400) {
                        throw new InvalidFormatException(apiResponse.getMessage());
                    } else if (apiResponse.getCode().equals("token_not_valid"))
                        throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                    else
                        throw new GeneralException();
                } else
                    throw new GeneralException();


            } else {
                // The returned JsonObject is the raw reply, so callers read the updated fields
                // from it themselves.
                System.out.println("body: " + response.body());
                return response.body();
            }

        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);
                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }


    /**
     * Uploads a new avatar together with first and last name in one multipart request. Success is
     * reported by throwing SuccessException without a message, so the caller gets no server
     * wording. The request is sent with the language code en, unlike the other authenticated
     * calls. Only token_not_valid is told apart among error codes.
     */
    public void updateProfileAvatar(String first_name, String last_name, File image) throws SuccessException, InvalidTokenException, GeneralException, ServerException, ConnectionException {


        String access = userInfo.getAccess();

        HashMap<String, File> info = new HashMap<>();
        info.put("avatar", image);

        System.out.println("file: " + image.toString());

        // The extension is the text after the last dot, and it counts only when that dot is not
        // the first character. photo.jpeg gives jpeg and the media type image/jpeg. A name with no
        // dot gives an empty extension, and so does .png, whose only dot sits at index 0.
        int index = image.getName().lastIndexOf('.');
        String extension = "";
        if (index > 0) {
            extension = image.getName().substring(index + 1);
            System.out.println("File extension is " + extension);
        }
        System.out.println("image tpye : " + extension);

        // OkHttp reads the file when the request body is written, not here, so the file has to
        // exist and stay readable until execute() below sends it.
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("image/" + extension),
                        image);
        System.out.println("here2");
        // The image goes in the form part avatar, under its own file name, so the server sees the
        // original name and the media type derived above.
        MultipartBody.Part body = MultipartBody.Part.createFormData("avatar", image.getName(), requestFile);

        System.out.println("here3");

        // First and last name travel as separate text/plain parts next to the image, in the order
        // the updateAvatar interface method takes them.
        RequestBody nameBody =
                RequestBody.create(MediaType.parse("text/plain"), first_name);
        RequestBody familyBody =
                RequestBody.create(MediaType.parse("text/plain"), last_name);

        try {
            Response<JsonObject> response = dictationService.updateAvatar("en", "Token " + access, nameBody, familyBody, body).execute();
            System.out.println("here4");
            if (!response.isSuccessful()) {

                //sentry eror capture
                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;
                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else
                    throw new GeneralException();
            } else {
                System.out.println("body: " + response.body());
                throw new SuccessException();
            }

        } catch (IOException e) {
            //sentry error capture
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }

    }

    /**
     * Fetches the current user's profile and returns the reply body as it came. Callers pick
     * fields from the JsonObject themselves, and nothing is stored. Only token_not_valid is told
     * apart; other error codes end as GeneralException. The stack trace of a transport error is
     * also printed before it is reported.
     */
    public JsonObject getProfile() throws ConnectionException, InvalidTokenException, GeneralException, ServerException {
        String access = userInfo.getAccess();
        try {
            Response<JsonObject> response = dictationService.getProfile("fa-ir", "Token " + access).execute();
            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }
                ApiResponse apiResponse = null;


                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else
                    throw new GeneralException();
            } else {
                return response.body();
            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                e.printStackTrace();
                Sentry.captureException(e);
                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Creates a document with the given title and content and stores it with showFirstTimeInEditor
     * set to true. Only token_not_valid is told apart among error codes. Other error codes and
     * non-JSON bodies end as GeneralException, and nothing is stored in those cases.
     */
    public Document createDocument(String title, String content) throws InvalidTokenException, GeneralException, ConnectionException, ServerException {

        String token = userInfo.getAccess();
        HashMap<String, String> info = new HashMap<>();
        info.put("title", title);
        info.put("content", content);
        try {

            Response<JsonObject> response = dictationService.postDocumentCreate("fa-ir", "Token " + token, info).execute();
            if (!response.isSuccessful()) {

                //sentry eror capture
                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;
                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }
                if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else
                    throw new GeneralException();
            } else {
                // The reply supplies the server-side fields such as ids and timestamps; the
                // content written back onto it below comes from the argument.
                Document document = new Gson().fromJson(response.body(), Document.class);

                // The stored content is the HTML that was sent, not anything from the reply, and
                // the pure content is derived from it. Jsoup parses the HTML and keeps only its
                // text, so <p>Hello <b>world</b></p> becomes Hello world. setContent has to run
                // first because the next lines read getContent().
                document.setContent(content);
                document.setUserId(userInfo.getUser_id());
                document.setPureContent(Jsoup.parse(document.getContent()).text());
                // Only a document created here gets true; getDocument carries this value over from
                // the stored copy when it refetches without downloading content.
                document.setShowFirstTimeInEditor(true);
                Document.put(document);
                return document;
            }
        } catch (IOException e) {

            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Replaces the title and content of document uuid on the server. As in createDocument, the
     * local copy keeps the content that was sent, with pure content recomputed from it. A detail
     * of exactly "Not found." maps to NotExistException, and token_not_valid to
     * InvalidTokenException.
     */
    public Document updateDocument(String uuid, String newTitle, String newContent) throws NotExistException, InvalidTokenException, ConnectionException, GeneralException, ServerException {
        String token = userInfo.getAccess();
        HashMap<String, String> info = new HashMap<>();
        info.put("title", newTitle);
        info.put("content", newContent);
        try {
            Response<JsonObject> response = dictationService.putUpdateDocument("fa-ir", "Token " + token, uuid, info).execute();
            if (!response.isSuccessful()) {

                //sentry eror capture
                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;
                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }
                if (apiResponse.getDetail() != null && apiResponse.getDetail().equals("Not found."))
                    throw new NotExistException("سند مورد نظر موجود نیست");
                else if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else
                    throw new GeneralException();
            } else {
                // The user id is set before the content, and the content before the pure content,
                // because setPureContent reads getContent().
                Document document = new Gson().fromJson(response.body(), Document.class);
                document.setUserId(userInfo.getUser_id());
                document.setContent(newContent);
                document.setPureContent(Jsoup.parse(document.getContent()).text());
                Document.put(document);
                return document;

            }
        } catch (IOException e) {

            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Sends the new title as a partial update and keeps the stored content for the local copy.
     */
    public Document updatePartialDocument(String uuid, String title) throws ConnectionException, NotExistException, InvalidTokenException, GeneralException, ServerException {
        String access = userInfo.getAccess();
        HashMap<String, String> info = new HashMap<>();
        info.put("title", title);

        try {
            Response<JsonObject> response = dictationService.patchDocumentPartialUpdate("fa-ir", "Token " + access, uuid, info).execute();

            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;
                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getDetail() != null && apiResponse.getDetail().equals("Not found."))
                    throw new NotExistException("سند مورد نظر موجود نیست");
                else if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else
                    throw new GeneralException();
            } else {
                Document document = new Gson().fromJson(response.body(), Document.class);
                document.setUserId(userInfo.getUser_id());
                // This step needs a stored copy with this uuid. The pure content on the next line
                // is recomputed from that carried-over content, so the two stored fields stay
                // consistent.
                document.setContent(Document.get(uuid).getContent());
                document.setPureContent(Jsoup.parse(document.getContent()).text());
                Document.put(document);
                return document;
            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);
                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Downloads the documents the list endpoint returns for afterDate, fetches each one's full
     * HTML from its content URL, and stores them all for the current user. Network cost grows with
     * the result: two list pages at most, plus one content download per document.
     */
    public ArrayList<Document> getDocuments(Date afterDate) throws ConnectionException, InvalidTokenException, GeneralException, ServerException {
        String access = userInfo.getAccess();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // format runs with the default time zone and is split at the single space in the pattern.
        // Index 0 holds the date part and index 1 the time part. They are joined with T below,
        // giving yyyy-MM-ddTHH:mm:ss with no zone suffix.
        String date = simpleDateFormat.format(afterDate).split(" ")[0];
        String time = simpleDateFormat.format(afterDate).split(" ")[1];
        System.out.println(date + "T" + time);
        try {
            // The joined date string is passed before the page size 10 and the offset 0; the
            // second page below repeats it with the remaining limit and offset 10.
            Response<JsonObject> response = dictationService.getDocumentList("fa-ir", "Token " + access, date + "T" + time, 10, 0).execute();

            if (!response.isSuccessful()) {

                //sentry eror capture
                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;
                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else
                    throw new GeneralException();

            } else {
                String cnt = String.valueOf(response.body().get("count"));
                int count = Integer.valueOf(cnt);

                ArrayList<Document> documents = new ArrayList<>();
                if (count > 0)
                    documents = new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Document>>() {
                    }.getType());
                if (count > 10) {
                    response = dictationService.getDocumentList("fa-ir", "Token " + access, date + "T" + time, count - 10, 10).execute();
                    if (!response.isSuccessful()) {

                        //sentry eror capture
                        if (response.code() == 500) {
                            doactionHelper.captureExceptionSentryServerError();
                        }

                        ApiResponse apiResponse = null;
                        try {
                            apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                        } catch (JsonSyntaxException e) {
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                                    tray.showAndDismiss();
                                }
                            });
                            throw new GeneralException();
                        }

                        if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                            throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                        else
                            throw new GeneralException();
                    } else {
                        documents.addAll(new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Document>>() {
                        }.getType()));
                    }
                }

                // One download per document. The content comes from getContentFromUrl, and the
                // pure content is the Jsoup text of that HTML. With 23 documents this loop makes
                // 23 downloads after the two list requests, and an exception from any of them
                // stops the loop before anything is stored.
                for (int i = 0; i < documents.size(); i++) {
                    // get content from url for full content of documents
                    String content = doactionHelper.getContentFromUrl(documents.get(i).getContent_url());
                    documents.get(i).setContent(content);
                    documents.get(i).setUserId(userInfo.getUser_id());
                    documents.get(i).setPureContent(Jsoup.parse(content).text());
                }


                // All documents are stored together only after every download has finished.
                Document.put(documents);
                return documents;
            }
        } catch (IOException e) {

            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Syncs documents listed for afterDate with the extra true argument. It refetches through
     * getDocument only those that are missing locally or whose server updated_at is later than the
     * stored one, and returns just the refetched documents. getDocument runs with isContentNeeded
     * false here, so a document already stored keeps its local content and a new one takes its
     * summary as content.
     */
    public ArrayList<Document> getAllDocumentForCoordination(Date afterDate) throws InvalidTokenException, ServerException, ConnectionException, GeneralException {
        String access = userInfo.getAccess();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = simpleDateFormat.format(afterDate).split(" ")[0];
        String time = simpleDateFormat.format(afterDate).split(" ")[1];
        System.out.println(date + "T" + time);
        try {
            // The trailing true is an extra list argument this variant and the two other
            // coordination methods pass; getDocuments omits it.
            Response<JsonObject> response = dictationService.getDocumentList("fa-ir", "Token " + access, date + "T" + time, 10, 0, true).execute();

            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;
                System.out.println("error: " + response.code());
                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }
                System.out.println(apiResponse);

                if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else
                    throw new GeneralException();

            } else {
                String cnt = String.valueOf(response.body().get("count"));
                int count = Integer.valueOf(cnt);
                System.out.println("count1: " + count);
                ArrayList<Document> fetchedDocuments = new ArrayList<>();
                ArrayList<Document> documents = new ArrayList<>();
                // The listed entries are used only for their uuid and timestamps; the stored data
                // comes from the getDocument calls below.
                if (count > 0)
                    documents = new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Document>>() {
                    }.getType());
                if (count > 10) {
                    response = dictationService.getDocumentList("fa-ir", "Token " + access, date + "T" + time, count - 10, 10, true).execute();
                    if (!response.isSuccessful()) {

                        if (response.code() == 500) {
                            doactionHelper.captureExceptionSentryServerError();
                        }

                        ApiResponse apiResponse = null;

                        try {
                            apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                        } catch (JsonSyntaxException e) {
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                                    tray.showAndDismiss();
                                }
                            });
                            throw new GeneralException();
                        }

                        if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                            throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                        else
                            throw new GeneralException();
                    } else {
                        documents.addAll(new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Document>>() {
                        }.getType()));
                    }
                }

                // fetch documents that are new or were updated on the server
                for (int i = 0; i < documents.size(); i++) {
                    Document document = Document.get(documents.get(i).getUuid());
                    if (document != null) {

                        // Timestamps are compared in milliseconds. An equal or older server
                        // updated_at leaves the document out of the result and unchanged locally.
                        // For example, a stored value of 1000 ms and a server value of 1500 ms
                        // trigger a refetch; 1500 against 1500 does not.
                        if (document.getUpdated_at().getTime() < documents.get(i).getUpdated_at().getTime()) {
                            // Per document, NotExistException and GeneralException are caught and
                            // dropped, so one missing or failing document doesn't stop the sync.
                            // InvalidTokenException and ConnectionException are rethrown and end
                            // the whole call. ServerException is not caught and propagates the
                            // same way.
                            try {
                                if (document.getContent_modified_at().getTime() < documents.get(i).getContent_modified_at().getTime()) {
                                    fetchedDocuments.add(getDocument(documents.get(i).getUuid(), false));
                                } else {
                                    fetchedDocuments.add(getDocument(documents.get(i).getUuid(), false));
                                }
                            } catch (NotExistException e) {
                                //do nothing
                            } catch (InvalidTokenException e) {
                                throw e;
                            } catch (GeneralException e) {
                                //do nothing
                            } catch (ConnectionException e) {
                                throw e;
                            }
                        }

                    } else {
                        // A document not stored yet is always fetched, with the same catch rules
                        // as the update case.
                        try {
                            fetchedDocuments.add(getDocument(documents.get(i).getUuid(), false));
                        } catch (NotExistException e) {
                            //do nothing
                        } catch (InvalidTokenException e) {
                            throw e;
                        } catch (GeneralException e) {
                            //do nothing
                        } catch (ConnectionException e) {
                            throw e;
                        }

                    }
                }


                // getDocument has already stored each document. This call writes the same list
                // once more, so the result and the store hold the same objects.
                Document.put(fetchedDocuments);
                return fetchedDocuments;
            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Full sync. It lists every document with the true flag and refetches each through getDocument
     * without downloading content. Then it deletes every stored document of the current user whose
     * id the server no longer lists. Unlike the dated variant, it refetches regardless of
     * timestamps, and the returned list is not stored again by this method.
     */
    public ArrayList<Document> getAllDocumentForCoordination() throws GeneralException, InvalidTokenException, ServerException, ConnectionException {

        String access = userInfo.getAccess();
        try {
            // This overload passes no date string, only page size, offset and the true flag.
            Response<JsonObject> response = dictationService.getDocumentList("fa-ir", "Token " + access, 10, 0, true).execute();

            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;
                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else
                    throw new GeneralException();

            } else {
                String cnt = String.valueOf(response.body().get("count"));
                int count = Integer.valueOf(cnt);
                ArrayList<Document> documents = new ArrayList<>();
                ArrayList<Document> fetchedDocuments = new ArrayList<>();
                if (count > 0)
                    documents = new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Document>>() {
                    }.getType());
                if (count > 10) {
                    response = dictationService.getDocumentList("fa-ir", "Token " + access, count - 10, 10, true).execute();
                    if (!response.isSuccessful()) {

                        if (response.code() == 500) {
                            doactionHelper.captureExceptionSentryServerError();
                        }

                        ApiResponse apiResponse = null;
                        try {
                            apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                        } catch (JsonSyntaxException e) {
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                                    tray.showAndDismiss();
                                }
                            });
                            throw new GeneralException();
                        }

                        if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                            throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                        else
                            throw new GeneralException();
                    } else {
                        documents.addAll(new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Document>>() {
                        }.getType()));
                    }
                }

                fetchedDocuments = new ArrayList<>();
                for (int i = 0; i < documents.size(); i++) {

                    try {
                        // A document that fails with NotExistException or GeneralException is
                        // skipped, so the returned list can be shorter than the server's list,
                        // while the deletion step below still uses the full server list.
                        Document document = getDocument(documents.get(i).getUuid(), false);
                        fetchedDocuments.add(document);
                    } catch (NotExistException e) {
                        //do nothing
                    } catch (InvalidTokenException e) {
                        throw e;
                    } catch (GeneralException e) {
                        //do nothing
                    } catch (ConnectionException e) {
                        throw e;
                    }

                }

                // Stored ids missing from the server list are collected first and removed
                // afterwards. With stored ids 4, 7 and 9 and server ids 4 and 9, checkExistId
                // reports 7 as missing, and only document 7 is removed.
                long[] serverIds = new long[documents.size()];

                // Only ids returned for the current user id take part in the comparison.
                long[] DBIds = Document.getIds(userInfo.getUser_id());

                ArrayList<Long> removeId = new ArrayList<Long>();

                for (int i = 0; i < documents.size(); i++) {
                    serverIds[i] = documents.get(i).getId();
                }

                for (int i = 0; i < DBIds.length; i++) {
                    if (!doactionHelper.checkExistId(serverIds, DBIds[i]))
                        removeId.add(DBIds[i]);
                }

                // Removal happens after the refetch loop, so a transport failure there leaves
                // every stored document in place.
                for (int i = 0; i < removeId.size(); i++) {
                    Document.remove(removeId.get(i));
                }


                return fetchedDocuments;
            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }

    }

    /**
     * Runs only the deletion half of the full sync. It lists the server's documents with the true
     * flag and removes stored documents of the current user that are missing from that list.
     * Nothing is refetched and nothing is returned. If the second page fails, nothing is removed.
     */
    public void coordinationRemoveDocument() throws ConnectionException, InvalidTokenException, GeneralException, ServerException {
        String access = userInfo.getAccess();
        try {

            // The list reply is used only for ids, so no content or per-document request follows.
            Response<JsonObject> response = dictationService.getDocumentList("fa-ir", "Token " + access, 10, 0, true).execute();

            if (!response.isSuccessful()) {
                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;
                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }
                System.out.println("here2345");

                if (apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else
                    throw new GeneralException();

            } else {
                String cnt = String.valueOf(response.body().get("count"));
                int count = Integer.valueOf(cnt);
                ArrayList<Document> documents = new ArrayList<>();
                if (count > 0)
                    documents = new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Document>>() {
                    }.getType());
                if (count > 10) {
                    response = dictationService.getDocumentList("fa-ir", "Token " + access, count - 10, 10, true).execute();
                    if (!response.isSuccessful()) {

                        ApiResponse apiResponse = null;
                        try {
                            apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                        } catch (JsonSyntaxException e) {
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                                    tray.showAndDismiss();
                                }
                            });
                            throw new GeneralException();
                        }

                        if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                            throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                        else
                            throw new GeneralException();
                    } else {
                        documents.addAll(new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Document>>() {
                        }.getType()));
                    }
                }
                // Same comparison as in getAllDocumentForCoordination(): the server ids are copied
                // into an array, and each stored id that checkExistId doesn't find there is
                // removed.
                long[] serverIds = new long[documents.size()];

                long[] DBIds = Document.getIds(userInfo.getUser_id());

                ArrayList<Long> removeId = new ArrayList<Long>();

                for (int i = 0; i < documents.size(); i++) {
                    serverIds[i] = documents.get(i).getId();
                }

                for (int i = 0; i < DBIds.length; i++) {
                    if (!doactionHelper.checkExistId(serverIds, DBIds[i]))
                        removeId.add(DBIds[i]);
                }

                for (int i = 0; i < removeId.size(); i++) {
                    Document.remove(removeId.get(i));
                }

            }
        } catch (IOException e) {

            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Fetches one document's metadata and chooses where its content comes from. With
     * isContentNeeded set, the full HTML is downloaded from content_url. Otherwise a stored copy
     * supplies the content and its showFirstTimeInEditor value; without a stored copy, the summary
     * is used as content and the flag is false. In every case the pure content is recomputed, the
     * user id set and the document stored.
     */
    public Document getDocument(String uuid, boolean isContentNeeded) throws NotExistException, InvalidTokenException, GeneralException, ConnectionException, ServerException {
        String access = userInfo.getAccess();

        try {
            // The document is addressed by uuid, and a detail of exactly "Not found." becomes
            // NotExistException, which the coordination loops drop per document.
            Response<JsonObject> response = dictationService.getDocument("fa-ir", "Token " + access, uuid).execute();

            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;

                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getDetail() != null && apiResponse.getDetail().equals("Not found."))
                    throw new NotExistException("سند مورد نظر وجود ندارد");
                else if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else
                    throw new GeneralException();

            } else {
                Document document = new Gson().fromJson(response.body(), Document.class);
                String content = "";
                // The stored copy is looked up by the id in the reply and decides, when content is
                // not needed, between reusing stored data and using the summary.
                Document documentDb = Document.get(document.getId());
                // full content is downloaded only when the caller needs it
                if (isContentNeeded) {
                    System.out.println("content needed");
                    // This costs one extra download, which is why the coordination and label paths
                    // pass false.
                    content = doactionHelper.getContentFromUrl(document.getContent_url());
                } else {
                    if (documentDb != null) {
                        System.out.println("content not needed");
                        content = Document.get(uuid).getContent();
                        document.setShowFirstTimeInEditor(documentDb.isShowFirstTimeInEditor());

                    } else { // not stored locally: use the summary and don't show it first time in editor
                        content = document.getSummary();
                        document.setShowFirstTimeInEditor(false);
                    }

                }
                // Content is set first because setPureContent is fed from the same string via
                // Jsoup, for example <p>a<br>b</p> yields the text "a b".
                document.setContent(content);
                document.setUserId(userInfo.getUser_id());
                document.setPureContent(Jsoup.parse(content).text());
                // Callers such as removeDocumentLabel, addLabelToDocument and
                // updateDocumentWithEditedLabel call this method only for this store step and
                // ignore the returned document.
                Document.put(document);
                return document;
            }
        } catch (IOException e) {

            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Moves document uuid to the trash. The reply and the uuid are handed to
     * doactionHelper.updateDocument, which returns the Document to store. Success then ends in
     * SuccessException with a fixed message. Not-found is recognised by the code
     * document_not_found, compared ignoring case, rather than by the detail field used for labels.
     */
    public void deleteDocumentMoveToTrash(String uuid) throws NotExistException, InvalidTokenException, GeneralException, SuccessException, ConnectionException, ServerException {
        String access = userInfo.getAccess();
        try {
            Response<JsonObject> response = dictationService.deleteDocumentMoveToTrash("fa-ir", "Token " + access, uuid).execute();
            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;
                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode() != null && apiResponse.getCode().equalsIgnoreCase("document_not_found"))
                    throw new NotExistException("سند مورد نظر موجود نیست");
                else if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else
                    throw new GeneralException();
            } else {

                // The local row is rewritten, not removed, so the trashed document stays in the
                // store with whatever changes updateDocument applies from the reply.
                Document document = doactionHelper.updateDocument(uuid, response.body());
                Document.put(document);
                throw new SuccessException("سند مورد نظر با موفقیت حذف شد.");
            }
        } catch (IOException e) {


            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }

    }

    /**
     * Downloads the trashed documents in the two-page scheme, then their full HTML one by one, and
     * stores them for the current user. Unlike getArchivedDocument, which marks each document with
     * deletion status 1, no status is set here before storing.
     */
    public ArrayList<Document> getTrashedDocuments() throws GeneralException, InvalidTokenException, ConnectionException, ServerException {
        String access = userInfo.getAccess();

        try {
            // The trash list has its own endpoint and takes the same page size and offset
            // arguments as the other lists.
            Response<JsonObject> response = dictationService.getTrashedDocumentList("fa-ir", "Token " + access, 10, 0).execute();

            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;
                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else
                    throw new GeneralException();
            } else {
                String cnt = String.valueOf(response.body().get("count"));
                int count = Integer.valueOf(cnt);
                ArrayList<Document> documents = new ArrayList<>();
                if (count > 0)
                    documents = new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Document>>() {
                    }.getType());
                if (count > 10) {
                    response = dictationService.getTrashedDocumentList("fa-ir", "Token " + access, count - 10, 10).execute();
                    if (!response.isSuccessful()) {

                        if (response.code() == 500) {
                            doactionHelper.captureExceptionSentryServerError();
                        }

                        ApiResponse apiResponse = null;
                        try {
                            apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                        } catch (JsonSyntaxException e) {
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                                    tray.showAndDismiss();
                                }
                            });
                            throw new GeneralException();
                        }

                        if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                            throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                        else
                            throw new GeneralException();
                    } else {
                        documents.addAll(new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Document>>() {
                        }.getType()));
                    }
                }

                // As in getDocuments, one content download per document, and an exception from any
                // download stops the loop before the store call.
                for (int i = 0; i < documents.size(); i++) {
                    // get content from url for full content of documents
                    String content = doactionHelper.getContentFromUrl(documents.get(i).getContent_url());
                    documents.get(i).setContent(content);
                    documents.get(i).setUserId(userInfo.getUser_id());
                    documents.get(i).setPureContent(Jsoup.parse(content).text());

                }

                Document.put(documents);
                return documents;
            }
        } catch (IOException e) {

            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Restores document uuid from the trash. The reply goes through doactionHelper.updateDocument
     * as in the trash move, and success ends in SuccessException with a fixed message. Here
     * token_not_valid is tested before document_not_found; each test guards against a null code.
     */
    public void trashedDocumentRestore(String uuid) throws ConnectionException, InvalidTokenException, NotExistException, GeneralException, SuccessException, ServerException {
        String access = userInfo.getAccess();
        try {
            Response<JsonObject> response = dictationService.restoreTrashedDocument("fa-ir", "Token " + access, uuid).execute();


            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;
                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else if (apiResponse.getCode() != null && apiResponse.getCode().equalsIgnoreCase("document_not_found"))
                    throw new NotExistException("سند مورد نظر موجود نیست");
                else
                    throw new GeneralException();
            } else {

                Document document = doactionHelper.updateDocument(uuid, response.body());
                Document.put(document);
                throw new SuccessException("سند مورد نظر مجددا ذخیره شد.");
            }
        } catch (IOException e) {

            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Deletes trashed document uuid on the server. On success the local row for uuid is removed
     * outright rather than rewritten through doactionHelper.updateDocument, and SuccessException
     * follows with a fixed message.
     */
    public void deleteTrashedDocument(String uuid) throws NotExistException, InvalidTokenException, GeneralException, SuccessException, ConnectionException, ServerException {
        String access = userInfo.getAccess();

        try {
            Response<JsonObject> response = dictationService.deleteTrashedDocument("fa-ir", "Token " + access, uuid).execute();


            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;
                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode() != null && apiResponse.getCode().equalsIgnoreCase("document_not_found"))
                    throw new NotExistException("سند مورد نظر موجود نیست");
                else if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else
                    throw new GeneralException();
            } else {
                // Removal is by uuid, so no stored copy is needed beforehand.
                Document.remove(uuid);
                throw new SuccessException("سند مورد نظر با موفقیت حذف شد");
            }
        } catch (IOException e) {
            // a ProtocolException here is treated as a completed delete
            if (e instanceof ProtocolException) {
                Document.remove(uuid);
                throw new SuccessException("سند مورد نظر با موفقیت حذف شد");

            } else {

                if (doactionHelper.checkUserConnection()) {
                    Sentry.captureException(e);

                    throw new ServerException();
                } else
                    throw new ConnectionException();
            }
        }

    }

    /**
     * Archives document uuid. The successful branch is handled first: the reply becomes the
     * updated stored copy, and SuccessException reports the result. On error, codes are examined
     * only when the body has one. document_not_found carries the server's own message into
     * NotExistException. A body without a code ends as GeneralException after the block.
     */
    public void documentMoveToArchive(String uuid) throws ConnectionException, NotExistException, InvalidTokenException, GeneralException, SuccessException, ServerException {
        String access = userInfo.getAccess();
        try {
            Response<JsonObject> response = dictationService.postDocumentMoveToArchive("fa-ir", "Token " + access, uuid).execute();

            if (response.isSuccessful()) {
                Document document = doactionHelper.updateDocument(uuid, response.body());
                Document.put(document);
                throw new SuccessException("سند مورد نظر با موفقیت ارشیو شد.");
            } else {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;

                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                // The nested checks throw for every non-null code, so the GeneralException after
                // this block is reached only when the code is null.
                if (apiResponse.getCode() != null) {
                    if (apiResponse.getCode().equals("document_not_found"))
                        throw new NotExistException(apiResponse.getMessage());
                    else if (apiResponse.getCode().equals("token_not_valid"))
                        throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                    else
                        throw new GeneralException();
                }
                throw new GeneralException();
            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Downloads archived documents in the two-page scheme, downloads each one's full HTML, and
     * marks every document with deletion status 1 before storing. The stored rows therefore carry
     * that status whatever the list reply contained. The second page's error body is parsed
     * without the non-JSON notice.
     */
    public ArrayList<Document> getArchivedDocument() throws ConnectionException, InvalidTokenException, GeneralException, ServerException {
        String access = userInfo.getAccess();
        try {
            Response<JsonObject> response = dictationService.getArchivedDocumentList("fa-ir", "Token " + access, 10, 0).execute();


            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;
                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else
                    throw new GeneralException();
            } else {
                ArrayList<Document> documents = new ArrayList<>();
                String cnt = String.valueOf(response.body().get("count"));
                int count = Integer.valueOf(cnt);


                if (count > 0)
                    documents = new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Document>>() {
                    }.getType());
                if (count > 10) {
                    response = dictationService.getArchivedDocumentList("fa-ir", "Token " + access, count - 10, 10).execute();
                    if (!response.isSuccessful()) {
                        ApiResponse apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                        if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                            throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                        else
                            throw new GeneralException();
                    } else {
                        documents.addAll(new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Document>>() {
                        }.getType()));
                    }
                }
                for (int i = 0; i < documents.size(); i++) {
                    // get content from url for full content of documents
                    String content = doactionHelper.getContentFromUrl(documents.get(i).getContent_url());
                    documents.get(i).setContent(content);
                    documents.get(i).setUserId(userInfo.getUser_id());
                    documents.get(i).setPureContent(Jsoup.parse(content).text());
                    // Set after the content, on each document from both pages, so the single
                    // Document.put below writes the status for all of them.
                    documents.get(i).setDeletion_status(1);
                }

                Document.put(documents);

                return documents;
            }
        } catch (IOException e) {

            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Deletes archived document uuid. On success the local row is rewritten from the reply through
     * doactionHelper.updateDocument rather than removed, and SuccessException follows. Error codes
     * are mapped as in documentMoveToArchive, with the server's message carried into
     * NotExistException.
     */
    public void deleteArchivedDocument(String uuid) throws ConnectionException, NotExistException, InvalidTokenException, GeneralException, SuccessException, ServerException {
        String access = userInfo.getAccess();
        try {
            Response<JsonObject> response = dictationService.deleteArchivedDocument("fa-ir", "Token " + access, uuid).execute();

            if (response.isSuccessful()) {
                System.out.println(response.body());
                // The reply is printed and then merged with the uuid into the Document that
                // replaces the stored copy.
                Document document = doactionHelper.updateDocument(uuid, response.body());
                Document.put(document);
                throw new SuccessException("سند مورد نظر با موفقیت حذف شد.");
            } else {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;

                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode() != null) {
                    if (apiResponse.getCode().equals("document_not_found"))
                        throw new NotExistException(apiResponse.getMessage());
                    else if (apiResponse.getCode().equals("token_not_valid"))
                        throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                    else
                        throw new GeneralException();
                }
                throw new GeneralException();
            }

        } catch (IOException e) {
            // a ProtocolException here is treated as a completed delete
            if (e instanceof ProtocolException) {
                // With no reply to merge, the local copy is changed by hand. Its deletion status
                // becomes 2, and both updated_at and trashed_date are set to the current time.
                // This needs a stored document with this uuid.
                Document document = Document.get(uuid);
                document.setDeletion_status(2);
                document.setUpdated_at(new Date());
                document.setTrashed_date(new Date());
                Document.put(document);
                throw new SuccessException("سند مورد نظر با موفقیت حذف شد");
            } else {

                if (doactionHelper.checkUserConnection()) {
                    Sentry.captureException(e);

                    throw new ServerException();
                } else
                    throw new ConnectionException();

            }
        }
    }

    /**
     * Restores archived document uuid. The updated copy built from the reply is stored, then
     * SuccessException reports the result with a fixed message. Error mapping matches the other
     * archive methods.
     */
    public void restoreArchivedDocument(String uuid) throws ConnectionException, NotExistException, InvalidTokenException, GeneralException, SuccessException, ServerException {
        String access = userInfo.getAccess();
        try {
            Response<JsonObject> response = dictationService.restoreArchivedDocument("fa-ir", "Token " + access, uuid).execute();

            if (response.isSuccessful()) {

                // The same reply-merging step as the trash and archive moves, so the stored copy
                // follows the server's new state.
                Document document = doactionHelper.updateDocument(uuid, response.body());
                Document.put(document);
                throw new SuccessException("سند مورد نظر مجددا ذخیره شد.");
            } else {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;

                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode() != null) {
                    if (apiResponse.getCode().equals("document_not_found"))
                        throw new NotExistException(apiResponse.getMessage());
                    else if (apiResponse.getCode().equals("token_not_valid"))
                        throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                    else
                        throw new GeneralException();
                }
                throw new GeneralException();
            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Asks the server to export document uuid in the given format and downloads the resulting file
     * into directory. The method returns normally on success and stores nothing. The download runs
     * inside the same try, so an IOException from it is handled like a request failure.
     */
    public void exportDocument(String uuid, String format, String directory) throws ConnectionException, NotExistException, InvalidTokenException, GeneralException, ServerException {
        String access = userInfo.getAccess();
        HashMap<String, String> info = new HashMap<>();
        info.put("document_uuid", uuid);
        info.put("format", format);

        try {
            Response<JsonObject> response = dictationService.postExportDocument("fa-ir", "Token " + access, info).execute();
            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;

                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode() != null) {
                    if (apiResponse.getCode().equals("document_not_found"))
                        throw new NotExistException(apiResponse.getMessage());
                    else if (apiResponse.getCode().equals("token_not_valid"))
                        throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                    else
                        throw new GeneralException();
                }
                throw new GeneralException();
            } else {
                // get returns the JSON element, whose text includes the quotes around a string.
                // Removing every double quote leaves the bare URL that is handed to the download.
                String target = String.valueOf(response.body().get("file_url"));
                target = target.replace("\"", "");
                System.out.println("target: " + target);
                // The download starts only after the export request has succeeded, so a failed
                // export never touches directory.
                doactionHelper.download(directory, target);

            }
        } catch (IOException e) {

            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Links label labelId to document uuid, stores the returned link for the current user, and
     * refetches the document so its stored copy is rewritten from the server. The label id travels
     * as a string in the form map next to the document uuid.
     */
    public DocumentLabel addLabelToDocument(String uuid, long labelId) throws ConnectionException, NotExistException, InvalidTokenException, GeneralException, ServerException {
        String access = userInfo.getAccess();
        HashMap<String, String> info = new HashMap<>();
        info.put("document_uuid", uuid);
        info.put("label_id", String.valueOf(labelId));
        try {
            Response<JsonObject> response = dictationService.postDocumentLabelList("fa-ir", "Token " + access, info).execute();

            if (!response.isSuccessful()) {


                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                // The error body is read into a string once and reused, because it is scanned as
                // plain text before being parsed. An error naming the label_id field is reported
                // as a missing label, and one naming document_uuid as a missing document. label_id
                // is checked first, so an error naming both fields reports the label.
                String error = response.errorBody().string();
                if (error.contains("label_id"))
                    throw new NotExistException("بر چسب مورد نظر موجود نیست");
                else if (error.contains("document_uuid"))
                    throw new NotExistException("سند مورد نظر موجود نیست");


                ApiResponse apiResponse = null;

                try {
                    apiResponse = new Gson().fromJson(error, ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                // Unlike most methods here, an unmatched code doesn't throw inside this block; it
                // falls through to the GeneralException below.
                if (apiResponse.getCode() != null) {
                    if (apiResponse.getCode().equals("document_not_found"))
                        throw new NotExistException(apiResponse.getMessage());
                    else if (apiResponse.getCode().equals("token_not_valid"))
                        throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                }

                throw new GeneralException();
            } else {
                // The reply is the created link, mapped onto DocumentLabel and stamped with the
                // current user id.
                DocumentLabel documentLabel = new Gson().fromJson(response.body(), DocumentLabel.class);

                documentLabel.setUserId(userInfo.getUser_id());
                DocumentLabel.put(documentLabel);

                // Called only for its store step; its result is not used. Its exceptions,
                // NotExistException among them, propagate after the link has already been stored.
                getDocument(uuid, false);
                return documentLabel;
            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }

    }

    /**
     * Downloads every document-label link of the user in the two-page scheme, stamps each with the
     * current user id and stores them together. removeLabel calls this after deleting a label.
     * Error bodies here are parsed without the non-JSON notice.
     */
    public ArrayList<DocumentLabel> getDocumentLabels() throws ConnectionException, GeneralException, InvalidTokenException, ServerException {
        String access = userInfo.getAccess();
        try {
            Response<JsonObject> response = dictationService.getDocumentLabelList("fa-ir", "Token " + access, 10, 0).execute();

            if (!response.isSuccessful()) {
                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }
                ApiResponse apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                if (apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else
                    throw new GeneralException();
            } else {
                String cnt = String.valueOf(response.body().get("count"));
                int count = Integer.parseInt(cnt);
                ArrayList<DocumentLabel> documentLabels = new ArrayList<>();
                if (count > 0)
                    documentLabels = new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<DocumentLabel>>() {
                    }.getType());
                if (count > 10) {
                    response = dictationService.getDocumentLabelList("fa-ir", "Token " + access, count - 10, 10).execute();

                    if (!response.isSuccessful()) {
                        ApiResponse apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                        if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                            throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                        else
                            throw new GeneralException();
                    } else {
                        documentLabels.addAll(new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<DocumentLabel>>() {
                        }.getType()));
                    }
                }

                for (int i = 0; i < documentLabels.size(); i++) {
                    documentLabels.get(i).setUserId(userInfo.getUser_id());
                }
                // The whole list, from both pages, is stored with one call after every link has
                // its user id.
                DocumentLabel.put(documentLabels);
                return documentLabels;
            }
        } catch (IOException e) {

            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }

    }

    /**
     * Deletes document-label link id. Before the local row is removed, its document uuid is read
     * and the document refetched without content, so the stored document is rewritten from the
     * server. This needs the link to be stored locally. Success ends in SuccessException without a
     * message.
     */
    public void removeDocumentLabel(long id) throws NotExistException, InvalidTokenException, GeneralException, SuccessException, ConnectionException, ServerException {
        String access = userInfo.getAccess();
        try {
            Response<JsonObject> response = dictationService.deleteDocumentLabel("fa-ir", "Token " + access, String.valueOf(id)).execute();

            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;
                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                // Codes are matched with contains, so any code that includes document_not_found or
                // token_not_valid counts. A detail of exactly "Not found." is checked afterwards
                // and covers bodies with a null code or an unmatched one.
                if (apiResponse.getCode() != null) {
                    if (apiResponse.getCode().contains("document_not_found"))
                        throw new NotExistException(apiResponse.getMessage());
                    else if (apiResponse.getCode().contains("token_not_valid"))
                        throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                }

                if (apiResponse.getDetail() != null && apiResponse.getDetail().equals("Not found."))
                    throw new NotExistException("برچسب مورد نظر موجود نمی باشد");
                else
                    throw new GeneralException();

            } else {
                // The uuid has to be read before DocumentLabel.remove, which deletes the row it
                // comes from.
                String document_uuid = DocumentLabel.get(id).getDocument_uuid();
                getDocument(document_uuid, false);
                DocumentLabel.remove(id);


                throw new SuccessException();
            }
        } catch (IOException e) {
            // a ProtocolException here is treated as a completed delete
            if (e instanceof ProtocolException) {
                // As on success, the document is fetched again and the local link row removed.
                String document_uuid = DocumentLabel.get(id).getDocument_uuid();
                getDocument(document_uuid, false);
                DocumentLabel.remove(id);

                throw new SuccessException();
            } else {
                if (doactionHelper.checkUserConnection()) {
                    Sentry.captureException(e);

                    throw new ServerException();
                } else
                    throw new ConnectionException();
            }
        }

    }

    /**
     * Downloads the user's plans, sets the user id on each, stores them, and updates UserInfo's
     * golden-plan flag from them. A plan counts when its plan_speciality is not basic and it is
     * not expired. The first page's error body is parsed without the non-JSON notice.
     */
    public ArrayList<Plan> getUserPlans() throws ConnectionException, GeneralException, InvalidTokenException, ServerException {
        String access = userInfo.getAccess();
        try {
            Response<JsonObject> response = dictationService.getUserPlanList("fa-ir", "Token " + access, 10, 0).execute();
            if (!response.isSuccessful()) {
                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }
                ApiResponse apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                if (apiResponse.getCode().contains("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else
                    throw new GeneralException();
            } else {
                String cnt = String.valueOf(response.body().get("count"));
                int count = Integer.parseInt(cnt);
                ArrayList<Plan> plans = new ArrayList<>();

                if (count > 0)
                    plans = new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Plan>>() {
                    }.getType());
                if (count > 10) {
                    response = dictationService.getUserPlanList("fa-ir", "Token " + access, count - 10, 10).execute();
                    if (!response.isSuccessful()) {

                        if (response.code() == 500) {
                            doactionHelper.captureExceptionSentryServerError();
                        }

                        ApiResponse apiResponse = null;
                        try {
                            apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                        } catch (JsonSyntaxException e) {
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                                    tray.showAndDismiss();
                                }
                            });
                            throw new GeneralException();
                        }

                        if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                            throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                        else
                            throw new GeneralException();
                    } else {
                        plans.addAll(new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Plan>>() {
                        }.getType()));
                    }
                }
                // flag keeps a true result once found, so later plans cannot clear it. For the
                // plans basic, unexpired non-basic, basic: the first sets false, the second sets
                // true and flag, and the third leaves true. With no plans the loop never runs, and
                // the value already in UserInfo is left as it was.
                boolean flag = false;
                for (int i = 0; i < plans.size(); i++) {
                    plans.get(i).setUser(userInfo.getUser_id());
                    if (!plans.get(i).getPlan_speciality().equals("basic") && !plans.get(i).isIs_expired()) {
                        userInfo.setHaveGoldenPlan(true);
                        flag = true;
                    }
                    if (!flag)
                        userInfo.setHaveGoldenPlan(false);
                }

                // Plans are stored only after the golden-plan flag has been settled from the whole
                // list.
                Plan.put(plans);
                return plans;
            }
        } catch (IOException e) {

            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Downloads the plans on offer in the two-page scheme and stores them only when at least one
     * came back, so an empty reply makes no change to the store. A detail of exactly "Not found."
     * maps to NotExistException with a fixed message.
     */
    public ArrayList<DefaultPlan> getDefaultPlans() throws ConnectionException, NotExistException, InvalidTokenException, GeneralException, ServerException {
        String access = userInfo.getAccess();
        try {
            Response<JsonObject> response = dictationService.getPlans("fa-ir", "Token " + access, 10, 0).execute();
            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;
                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getDetail() != null && apiResponse.getDetail().equals("Not found."))
                    throw new NotExistException("طرح مورد نظر وجود ندارد.");
                else if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else
                    throw new GeneralException();
            } else {

                String cnt = String.valueOf(response.body().get("count"));
                int count = Integer.parseInt(cnt);
                ArrayList<DefaultPlan> plans = new ArrayList<>();

                if (count > 0)
                    plans = new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<DefaultPlan>>() {
                    }.getType());

                if (count > 10) {
                    response = dictationService.getPlans("fa-ir", "Token " + access, count - 10, 10).execute();
                    if (!response.isSuccessful()) {

                        if (response.code() == 500) {
                            doactionHelper.captureExceptionSentryServerError();
                        }

                        ApiResponse apiResponse = null;
                        try {
                            apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                        } catch (JsonSyntaxException e) {
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                                    tray.showAndDismiss();
                                }
                            });
                            throw new GeneralException();
                        }

                        if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                            throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                        else
                            throw new GeneralException();
                    } else {
                        plans.addAll(new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<DefaultPlan>>() {
                        }.getType()));

                        int i = 0;
                    }
                }

                // An empty list skips DefaultPlan.put but is still returned to the caller.
                if (plans.size() > 0)
                    DefaultPlan.put(plans);
                return plans;
            }
        } catch (IOException e) {

            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Starts a purchase of plan_id and returns the redirect URL from the reply with its quotes
     * removed. Every error reply, whatever its code, ends as GeneralException after the body has
     * been read. A non-JSON body also triggers the notice first.
     */
    public String buyPaidPlan(long plan_id) throws GeneralException, ServerException, ConnectionException {
        String access = userInfo.getAccess();
        HashMap<String, String> info = new HashMap<>();
        info.put("plan_id", String.valueOf(plan_id));
        try {
            Response<JsonObject> response = dictationService.buyPaidPlan("fa-ir", "Token " + access, info).execute();
            if (!response.isSuccessful()) {

                //sentry error capture
                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;

                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                throw new GeneralException();
            } else {
                // toString on the JSON string keeps its quotes, so they are removed on the next
                // line before the URL is returned.
                String url = response.body().get("redirect_url").toString();
                return url.replace("\"", "");
            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }

    }


    /**
     * Creates a word-to-mark rule on the server. On success, the entity is stored as active for
     * the current user and the pair is added to punctuationsProcessing, so the in-memory table and
     * the store agree. punctuation_exists maps to AlreadyExistException with the server's message.
     * Unmatched codes fall through to GeneralException.
     */
    public PunctuationMark createPunctuationMark(String word, String mark) throws AlreadyExistException, InvalidTokenException, GeneralException, ConnectionException, ServerException {
        String access = userInfo.getAccess();
        HashMap<String, String> info = new HashMap<>();
        info.put("mark", mark);
        info.put("word", word);
        try {
            Response<JsonObject> response = dictationService.createPunctuationMark("fa-ir", "Token " + access, info).execute();
            if (!response.isSuccessful()) {


                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                // The body is read into a string first, as in addLabelToDocument, before it is
                // parsed.
                String error = response.errorBody().string();

                ApiResponse apiResponse = null;

                try {
                    apiResponse = new Gson().fromJson(error, ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode() != null) {
                    if (apiResponse.getCode().equals("punctuation_exists"))
                        throw new AlreadyExistException(apiResponse.getMessage());
                    else if (apiResponse.getCode().equals("token_not_valid"))
                        throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                }

                throw new GeneralException();
            } else {
                PunctuationMark punctuationMark = new Gson().fromJson(response.body(), PunctuationMark.class);
                punctuationMark.setUserId(userInfo.getUser_id());
                punctuationMark.setActive(true);
                // The processor gets the word and mark as passed in, not as echoed by the reply.
                punctuationsProcessing.add(word, mark);
                PunctuationMark.put(punctuationMark);

                return punctuationMark;
            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }

    }

    /**
     * Downloads the user's punctuation marks in the two-page scheme and stores them. The active
     * flag lives only locally: a mark already stored keeps its stored value, and a new one starts
     * active, so a user's switch survives the refresh. The first page's error body is parsed
     * without the non-JSON notice.
     */
    public ArrayList<PunctuationMark> getUserPunctuationMark() throws GeneralException, InvalidTokenException, ConnectionException, ServerException {
        String access = userInfo.getAccess();
        try {
            Response<JsonObject> response = dictationService.getUserPunctuationMarkList("fa-ir", "Token " + access, 10, 0).execute();
            if (!response.isSuccessful()) {
                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }
                ApiResponse apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                if (apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                else
                    throw new GeneralException();
            } else {
                String cnt = String.valueOf(response.body().get("count"));
                int count = Integer.parseInt(cnt);
                ArrayList<PunctuationMark> punctuationMarks = new ArrayList<>();
                if (count > 0)
                    punctuationMarks = new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<PunctuationMark>>() {
                    }.getType());

                if (count > 10) {
                    response = dictationService.getUserPunctuationMarkList("fa-ir", "Token " + access, count - 10, 10).execute();

                    if (!response.isSuccessful()) {

                        if (response.code() == 500) {
                            doactionHelper.captureExceptionSentryServerError();
                        }

                        ApiResponse apiResponse = null;

                        try {
                            apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                        } catch (JsonSyntaxException e) {
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                                    tray.showAndDismiss();
                                }
                            });
                            throw new GeneralException();
                        }

                        if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                            throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                        else
                            throw new GeneralException();

                    } else {
                        punctuationMarks.addAll(new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<PunctuationMark>>() {
                        }.getType()));
                    }
                }

                for (PunctuationMark punctuationMark : punctuationMarks) {
                    // The stored copy is found by id, so a mark whose word or mark changed on the
                    // server still keeps its local active value.
                    PunctuationMark DBMark = PunctuationMark.get(punctuationMark.getId());
                    if (DBMark == null) {
                        punctuationMark.setActive(true);

                    } else {
                        punctuationMark.setActive(DBMark.isActive());
                    }
                    punctuationMark.setUserId(userInfo.getUser_id());
                }
                PunctuationMark.put(punctuationMarks);
                // Called after PunctuationMark.put with the full fetched list, so it works from
                // the server's current set.
                doactionHelper.coordinationRemovedUserPunc(punctuationMarks);
                return punctuationMarks;
            }

        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }

    }

    /**
     * Changes the word and mark of rule punctuationId on the server and stores the edited entity
     * for the current user. The body is read into a string before parsing. Unmatched error codes
     * end as GeneralException.
     */
    public PunctuationMark editPunctuationMark(String word, String mark, long punctuationId) throws GeneralException, InvalidTokenException, AlreadyExistException, NotExistException, ConnectionException, ServerException {
        String access = userInfo.getAccess();
        HashMap<String, String> info = new HashMap<>();
        info.put("mark", mark);
        info.put("word", word);
        try {
            Response<JsonObject> response = dictationService.editPunctuationMark("fa-ir", "Token " + access, String.valueOf(punctuationId), info).execute();
            if (!response.isSuccessful()) {


                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                String error = response.errorBody().string();

                ApiResponse apiResponse = null;

                try {
                    apiResponse = new Gson().fromJson(error, ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                // Not-found is recognised only when the body has a code and its detail contains
                // the fixed phrase checked here. token_not_valid comes second. A body without a
                // code skips both checks and ends as GeneralException.
                if (apiResponse.getCode() != null) {
                    if (apiResponse.getDetail() != null && apiResponse.getDetail().contains("موردی یافت نشد"))
                        throw new NotExistException("علا مت نگارشی مورد نظر وجود ندارد.");
                    else if (apiResponse.getCode().equals("token_not_valid"))
                        throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                }

                throw new GeneralException();
            } else {
                PunctuationMark punctuationMark = new Gson().fromJson(response.body(), PunctuationMark.class);
                punctuationMark.setUserId(userInfo.getUser_id());

                // The edited mark is forced active only when the stored one was active. Otherwise
                // its active value stays whatever Gson produced from the response. This needs the
                // stored mark with punctuationId to be present.
                // The processor drops the old word; setActive(true) below gives it the new one.
                punctuationsProcessing.remove(PunctuationMark.get(punctuationId).getWord());
                if (PunctuationMark.get(punctuationId).isActive())
                    punctuationMark.setActive(true);
                PunctuationMark.put(punctuationMark);
                return punctuationMark;
            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }

    }

    /**
     * Deletes rule punctuationId on the server. On success, the word is dropped from
     * punctuationsProcessing before the row is removed, because the word is read from that row;
     * SuccessException then reports the result. This needs the mark to be stored locally.
     */
    public void deletePunctuationMark(long punctuationId) throws SuccessException, InvalidTokenException, NotExistException, GeneralException, ConnectionException, ServerException {
        String access = userInfo.getAccess();
        try {
            Response<JsonObject> response = dictationService.deletePunctuationMark("fa-ir", "Token " + access, String.valueOf(punctuationId)).execute();
            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;
                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                // Status codes are checked before the body's fields; a 404 becomes
                // NotExistException whatever the body says.
                if (response.code() == 206) {
                    PunctuationMark.remove(punctuationId);
                    throw new SuccessException("علامت نگارشی مورد نظر با موفقیت حذف شد.");
                } else if (response.code() == 404)
                    throw new NotExistException("علامت نگارشی مورد نظر وجود ندارد.");
                else if (apiResponse.getCode() != null) {
                    if (apiResponse.getDetail() != null && apiResponse.getDetail().contains("یافت نشد"))
                        throw new NotExistException("علامت نگارشی مورد نظر وجود ندارد.");
                    else if (response.code() == 206) {
                        PunctuationMark.remove(punctuationId);
                        throw new SuccessException(apiResponse.getMessage());
                    } else if (apiResponse.getCode().equals("token_not_valid"))
                        throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                }

                throw new GeneralException();
            } else {
                // The stored row must still exist here, since its word is what
                // punctuationsProcessing.remove is given.
                punctuationsProcessing.remove(PunctuationMark.get(punctuationId).getWord());
                PunctuationMark.remove(punctuationId);
                throw new SuccessException("علامت نگارشی مورد نظر با موفقیت حذف شد.");
            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }

    }

    /**
     * Downloads the accent list without a token, in the two-page scheme, and stores it. An
     * unsuccessful reply ends as GeneralException without the body being read, so no error code is
     * examined and no notice is shown.
     */
    public ArrayList<Accent> getAccents() throws ConnectionException, GeneralException, ServerException {

        try {
            // No authorisation header is sent; only the language code, page size and offset are
            // passed.
            Response<JsonObject> response = dictationService.getAccentList("fa-ir", 10, 0).execute();
            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                // The body is not parsed here, so a token or format problem is indistinguishable
                // from any other failure.
                throw new GeneralException();
            } else {

                String cnt = String.valueOf(response.body().get("count"));
                int count = Integer.valueOf(cnt);
                ArrayList<Accent> accents = new ArrayList<>();
                if (count > 0)
                    accents = new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Accent>>() {
                    }.getType());

                if (count > 10) {
                    response = dictationService.getAccentList("fa-ir", count - 10, 10).execute();
                    if (!response.isSuccessful())
                        throw new GeneralException();
                    else {
                        accents.addAll(new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Accent>>() {
                        }.getType()));
                    }
                }

                Accent.put(accents);
                return accents;

            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }

    }

    /**
     * Downloads the speech model list without a token, in the two-page scheme, and stores it. Any
     * unsuccessful reply ends as GeneralException without its body being read. The printed lines
     * are console output only.
     */
    public ArrayList<SpeechModel> getSpeechModel() throws ServerException, ConnectionException, GeneralException {
        System.out.println("get speech model");
        try {

            Response<JsonObject> response = dictationService.getSpeechModel("fa-ir", 10, 0).execute();
            if (!response.isSuccessful()) {

                System.out.println("not successfull");


                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                throw new GeneralException();
            } else {
                String cnt = String.valueOf(response.body().get("count"));
                int count = Integer.valueOf(cnt);
                ArrayList<SpeechModel> speechModels = new ArrayList<>();
                if (count > 0)
                    speechModels = new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<SpeechModel>>() {
                    }.getType());

                // Same paging as elsewhere: for count 15 the second request asks for 5 items from
                // offset 10.
                if (count > 10) {
                    response = dictationService.getSpeechModel("fa-ir", count - 10, 10).execute();
                    if (!response.isSuccessful())
                        throw new GeneralException();
                    else {
                        speechModels.addAll(new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<SpeechModel>>() {
                        }.getType()));
                    }
                }

                System.out.println("size: " + speechModels.size());
                SpeechModel.put(speechModels);
                return speechModels;

            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }

    }

    /**
     * Downloads the province list without a token, in the two-page scheme, and stores it. Any
     * unsuccessful reply ends as GeneralException without its body being read, and the second
     * page's failure is not reported to Sentry.
     */
    public ArrayList<Province> getProvinces() throws GeneralException, ConnectionException, ServerException {

        try {
            Response<JsonObject> response = dictationService.getProvinceList("fa-ir", 10, 0).execute();
            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                throw new GeneralException();
            } else {

                String cnt = String.valueOf(response.body().get("count"));
                int count = Integer.valueOf(cnt);
                ArrayList<Province> provinces = new ArrayList<>();
                if (count > 0)
                    provinces = new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Province>>() {
                    }.getType());

                if (count > 10) {
                    response = dictationService.getProvinceList("fa-ir", count - 10, 10).execute();
                    if (!response.isSuccessful())
                        throw new GeneralException();
                    else {
                        provinces.addAll(new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Province>>() {
                        }.getType()));
                    }
                }
                Province.put(provinces);
                return provinces;

            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }

    }

    /**
     * Downloads the education list without a token, in the two-page scheme, and stores it. Any
     * unsuccessful reply ends as GeneralException without its body being read.
     */
    public ArrayList<Education> getEducations() throws GeneralException, ConnectionException, ServerException {


        try {
            Response<JsonObject> response = dictationService.getEducationList("fa-ir", 10, 0).execute();
            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                throw new GeneralException();
            } else {
                String cnt = String.valueOf(response.body().get("count"));
                int count = Integer.valueOf(cnt);
                ArrayList<Education> educations = new ArrayList<>();
                if (count > 0)
                    educations = new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Education>>() {
                    }.getType());

                if (count > 10) {
                    response = dictationService.getEducationList("fa-ir", count - 10, 10).execute();
                    if (!response.isSuccessful())
                        throw new GeneralException();
                    else {
                        educations.addAll(new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<Education>>() {
                        }.getType()));
                    }
                }
                Education.put(educations);
                return educations;

            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);
                // Besides the Sentry capture of the exception itself, this path alone also calls
                // captureExceptionServer before throwing.
                doactionHelper.captureExceptionServer();
                throw new ServerException();
            } else
                throw new ConnectionException();
        }

    }

    /**
     * Downloads the default punctuation marks without a token and stores them, carrying over each
     * stored mark's active flag. Marks not stored before start active, as in
     * getUserPunctuationMark. These entities get no user id here. A failed first page throws
     * GeneralException without reporting anything.
     */
    public ArrayList<DefaultPunctuationMark> getDefaultPunctuation() throws GeneralException, ConnectionException, ServerException {

        try {
            // Unlike the user's own marks, this list needs no token, so it can be fetched before
            // login.
            Response<JsonObject> response = dictationService.getDefaultPunctuationMarkList("fa-ir", 10, 0).execute();
            if (!response.isSuccessful()) {

                throw new GeneralException();
            } else {

                String cnt = String.valueOf(response.body().get("count"));
                int count = Integer.valueOf(cnt);
                ArrayList<DefaultPunctuationMark> defaultPunctuationMarks = new ArrayList<>();
                if (count > 0)
                    defaultPunctuationMarks = new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<DefaultPunctuationMark>>() {
                    }.getType());
                if (count > 10) {
                    response = dictationService.getDefaultPunctuationMarkList("fa-ir", count - 10, 10).execute();
                    if (!response.isSuccessful()) {

                        if (response.code() == 500) {
                            doactionHelper.captureExceptionSentryServerError();
                        }

                        throw new GeneralException();
                    } else {
                        defaultPunctuationMarks.addAll(new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<DefaultPunctuationMark>>() {
                        }.getType()));
                    }

                }

                // The stored copy is found by id. Its active value replaces whatever the reply
                // mapped, so a mark the user switched off stays off after the refresh.
                for (DefaultPunctuationMark defaultPunctuationMark : defaultPunctuationMarks) {
                    DefaultPunctuationMark punctuationMark = DefaultPunctuationMark.get(defaultPunctuationMark.getId());
                    System.out.println("default punc");
                    if (punctuationMark == null) {
                        System.out.println("set active default");
                        defaultPunctuationMark.setActive(true);
                    } else {
                        System.out.println("before");
                        defaultPunctuationMark.setActive(punctuationMark.isActive());
                    }
                }


                DefaultPunctuationMark.put(defaultPunctuationMarks);
                return defaultPunctuationMarks;

            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Logs in with username and password, stores both tokens in UserInfo, and derives the user id
     * by decoding the access token. The returned map is the reply flattened by getHashMap, so it
     * holds the tokens and any other top-level fields as strings. The error body is parsed without
     * the non-JSON notice.
     */
    public HashMap<String, String> login(String username, String password) throws ConnectionException, UserNotFoundException, GeneralException, InvalidTokenException, InvalidDataException, ServerException {
        HashMap<String, String> info = new HashMap<>();
        info.put("username", username);
        info.put("password", password);
        try {
            Response<JsonObject> response = dictationService.login("fa-ir", info).execute();
            if (!response.isSuccessful()) {


                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);

                // Codes are checked only when present. user_not_found, invalid_username and
                // token_not_valid each map to their own exception; anything else, including a body
                // with no code, ends as GeneralException.
                if (apiResponse.getCode() != null) {
                    if (apiResponse.getCode().equals("user_not_found"))
                        throw new UserNotFoundException(apiResponse.getMessage());
                    else if (apiResponse.getCode().equals("invalid_username"))
                        throw new InvalidDataException("نام کاربری نامعتبر است.");
                    else if (apiResponse.getCode().equals("token_not_valid"))
                        throw new InvalidTokenException(apiResponse.getMessages().get(0).getMessage());
                }

                throw new GeneralException();
            } else {

                // info is reused for the reply, so the credentials sent are no longer in the
                // returned map.
                info = getHashMap(response.body());
                userInfo.setAccess(info.get("access"));
                userInfo.setRefresh(info.get("refresh"));
                // decodeToken runs on the access token just stored, so the user id always matches
                // the current access token; every later call stamps entities with it.
                userInfo.setUser_id(userInfo.decodeToken(userInfo.getAccess()));
                // The stored UserData row is updated only if one already exists. With no row, the
                // new tokens live only in UserInfo.
                UserData userData = UserData.get();

                if (userData != null) {
                    userData.setUserId(userInfo.getUser_id());
                    userData.setRefresh(userInfo.getRefresh());
                    userData.setAccess(userInfo.getAccess());
                    UserData.put(userData);
                }

                return info;
            }
        } catch (IOException e) {

            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Trades the refresh token held in UserInfo for a new access token. Only the access token and
     * the user id are replaced; the refresh token stays as it was and is written back unchanged to
     * the stored UserData row. A token_not_valid reply gets a fixed message rather than the
     * server's.
     */
    public HashMap<String, String> renewAccessWithRefresh() throws ConnectionException, InvalidTokenException, GeneralException, ServerException {
        HashMap<String, String> info = new HashMap<>();
        // The refresh token is read from UserInfo, so it must have been set by a login or a
        // set-password call, or loaded into UserInfo some other way, before this call.
        info.put("refresh", userInfo.getRefresh());
        try {
            Response<JsonObject> response = dictationService.renewAccessWithRefresh("fa-ir", info).execute();
            if (!response.isSuccessful()) {
                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                ApiResponse apiResponse = null;
                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode() != null && apiResponse.getCode().equals("token_not_valid"))
                    throw new InvalidTokenException("لطفا مجددا نام کاربری و رمز عبور خود را وارد کنید.");
                else
                    throw new GeneralException();

            } else {
                // The reply is flattened with getHashMap, and only its access entry is used; a
                // refresh entry in the reply, if any, is returned in the map but not stored.
                info = getHashMap(response.body());
                userInfo.setAccess(info.get("access"));
                userInfo.setUser_id(userInfo.decodeToken(userInfo.getAccess()));
                UserData userData = UserData.get();

                if (userData != null) {
                    userData.setUserId(userInfo.getUser_id());
                    userData.setRefresh(userInfo.getRefresh());
                    userData.setAccess(userInfo.getAccess());
                    UserData.put(userData);
                }

                return info;
            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }

    }

    /**
     * Asks the server to start registration for mobile_number; no token is sent. A successful
     * reply is parsed as ApiResponse, and its message becomes the SuccessException text, so the
     * caller receives the server's own wording. invalid_mobile, mobile_exists and
     * too_many_requests each get their own exception.
     */
    public void phoneRegister(String mobile_number) throws InvalidFormatException, AlreadyExistException, ServerException, ConnectionException, SuccessException, TooManyRequestException, GeneralException {
        HashMap<String, String> info = new HashMap<>();
        info.put("mobile_number", mobile_number);
        try {
            Response<JsonObject> response = dictationService.phoneRegister("fa_ir", info).execute();
            ApiResponse apiResponse = null;
            if (response.isSuccessful()) {
                // The success body is read with the same ApiResponse type as error bodies, since
                // only its message is needed.
                apiResponse = new Gson().fromJson(response.body(), ApiResponse.class);
                throw new SuccessException(apiResponse.getMessage());
            } else {

                //sentry eror capture
                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }
                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode().equals("invalid_mobile"))
                    throw new InvalidFormatException(apiResponse.getMessage());
                else if (apiResponse.getCode().equals("mobile_exists"))
                    throw new AlreadyExistException(apiResponse.getMessage());
                else if (apiResponse.getCode().equals("too_many_requests"))
                    throw new TooManyRequestException(apiResponse.getMessage());
                else
                    throw new GeneralException();

            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }

    }

    /**
     * Asks the server to start registration for email, reporting success through SuccessException
     * with the server's message. The codes invalid_email, email_exists and too_many_requests are
     * checked first, and after them any other 400 becomes InvalidFormatException.
     */
    public void emailRegister(String email) throws InvalidFormatException, AlreadyExistException, ServerException, ConnectionException, SuccessException, TooManyRequestException {
        HashMap<String, String> info = new HashMap<>();
        info.put("email", email);
        try {
            Response<JsonObject> response = dictationService.emailRegister("fa_ir", info).execute();
            ApiResponse apiResponse = null;
            if (response.isSuccessful()) {
                apiResponse = new Gson().fromJson(response.body(), ApiResponse.class);
                throw new SuccessException(apiResponse.getMessage());
            } else {
                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new ServerException();
                }


                // The order means a 400 carrying email_exists is still reported as a duplicate,
                // not as a format error.
                if (apiResponse.getCode().equals("invalid_email"))
                    throw new InvalidFormatException(apiResponse.getMessage());
                else if (apiResponse.getCode().equals("email_exists"))
                    throw new AlreadyExistException(apiResponse.getMessage());
                else if (apiResponse.getCode().equals("too_many_requests"))
                    throw new TooManyRequestException(apiResponse.getMessage());
                else if (response.code() == 400)
                    throw new InvalidFormatException(apiResponse.getMessage());
            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Checks the code that was sent to mobile_number. Success is reported through SuccessException
     * with the server's message. An invalid code and an expired one get separate exceptions, so
     * the caller can tell a wrong code from one that is no longer valid. invalid_mobile maps to
     * InvalidFormatException.
     */
    public void phoneCodeVerification(String mobile_number, String code) throws ServerException, ConnectionException, InvalidFormatException, ExpiredCodeVerificationException, SuccessException, InvalidCodeVerificationException, GeneralException {
        HashMap<String, String> info = new HashMap<>();
        info.put("mobile_number", mobile_number);
        info.put("code", code);
        try {
            Response<JsonObject> response = dictationService.phoneCodeVerification("fa_ir", info).execute();

            ApiResponse apiResponse = null;
            if (response.isSuccessful()) {
                apiResponse = new Gson().fromJson(response.body(), ApiResponse.class);
                throw new SuccessException(apiResponse.getMessage());
            } else {

                //sentry error capture
                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode().equals("invalid_mobile"))
                    throw new InvalidFormatException(apiResponse.getMessage());
                else if (apiResponse.getCode().equals("invalid_verification_code"))
                    throw new InvalidCodeVerificationException(apiResponse.getMessage());
                else if (apiResponse.getCode().equals("expired_verification_code"))
                    throw new ExpiredCodeVerificationException(apiResponse.getMessage());
                else
                    throw new GeneralException();
            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Checks the code that was sent to email, with the same outcomes as phoneCodeVerification but
     * invalid_email as the format error.
     */
    public void emailCodeVerification(String email, String code) throws ServerException, ConnectionException, InvalidFormatException, ExpiredCodeVerificationException, SuccessException, InvalidCodeVerificationException, GeneralException {
        HashMap<String, String> info = new HashMap<>();
        info.put("email", email);
        info.put("code", code);
        try {
            Response<JsonObject> response = dictationService.emailCodeVerification("fa_ir", info).execute();
            ApiResponse apiResponse = null;
            if (response.isSuccessful()) {
                apiResponse = new Gson().fromJson(response.body(), ApiResponse.class);
                throw new SuccessException(apiResponse.getMessage());
            } else {
                //sentry error capture
                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode().equals("invalid_email"))
                    throw new InvalidFormatException(apiResponse.getMessage());
                else if (apiResponse.getCode().equals("invalid_verification_code"))
                    throw new InvalidCodeVerificationException(apiResponse.getMessage());
                else if (apiResponse.getCode().equals("expired_verification_code"))
                    throw new ExpiredCodeVerificationException(apiResponse.getMessage());
                else
                    throw new GeneralException();
            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Completes phone registration by sending name, password and number. The reply carries fresh
     * tokens inside its extra object; they are written to UserInfo and to an existing UserData row
     * the same way as in login, and also returned in a map. mobile_exists and
     * expired_verification_code each get their own exception.
     */
    public HashMap<String, String> phoneRegistrationSetPassword(String first_name, String last_name, String password, String mobile_number) throws ServerException, ConnectionException, AlreadyExistException, ExpiredCodeVerificationException, GeneralException {
        HashMap<String, String> info = new HashMap<>();
        HashMap<String, String> result = new HashMap<>();
        info.put("first_name", first_name);
        info.put("last_name", last_name);
        info.put("password", password);
        info.put("mobile_number", mobile_number);
        try {
            Response<JsonObject> response = dictationService.phoneRegisterSetPassword("fa_ir", info).execute();
            ApiResponse apiResponse = null;
            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode().equals("mobile_exists"))
                    throw new AlreadyExistException(apiResponse.getMessage());
                else if (apiResponse.getCode().equals("expired_verification_code"))
                    throw new ExpiredCodeVerificationException(apiResponse.getMessage());
                else
                    throw new GeneralException();
            } else {

                // Each token is read as JSON text, and the part between the first two quotes is
                // kept, so "ab.cd" becomes ab.cd. The refresh token is taken before the access
                // token.
                result.put("refresh", String.valueOf(response.body().getAsJsonObject("extra").get("refresh").toString().split("\"")[1]));
                result.put("access", String.valueOf(response.body().getAsJsonObject("extra").get("access").toString().split("\"")[1]));
                userInfo.setRefresh(result.get("refresh"));
                userInfo.setAccess(result.get("access"));
                // The user id is decoded from the access token just stored, as in login, so it
                // matches the new session.
                userInfo.setUser_id(userInfo.decodeToken(userInfo.getAccess()));
                UserData userData = UserData.get();

                if (userData != null) {
                    userData.setUserId(userInfo.getUser_id());
                    userData.setRefresh(userInfo.getRefresh());
                    userData.setAccess(userInfo.getAccess());
                    UserData.put(userData);
                }
            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
        // Only a successful reply gets here, so the map holds both tokens.
        return result;
    }

    /**
     * Completes email registration with name, password and email, then logs in with the tokens
     * from the reply's extra object, exactly as phoneRegistrationSetPassword does. email_exists
     * and expired_verification_code each get their own exception.
     */
    public HashMap<String, String> emailRegistrationSetPassword(String first_name, String last_name, String password, String email) throws ServerException, ConnectionException, AlreadyExistException, ExpiredCodeVerificationException, GeneralException {
        HashMap<String, String> info = new HashMap<>();
        HashMap<String, String> result = new HashMap<>();
        info.put("first_name", first_name);
        info.put("last_name", last_name);
        info.put("password", password);
        info.put("email", email);
        try {
            Response<JsonObject> response = dictationService.emailRegisterSetPassword("fa_ir", info).execute();
            ApiResponse apiResponse = null;

            if (!response.isSuccessful()) {


                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                System.out.println("not success");

                // The body is read into a string first because it is both printed and parsed.
                String error = response.errorBody().string();
                System.out.println(error);
                try {
                    apiResponse = new Gson().fromJson(error, ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }
                if (apiResponse.getCode().equals("email_exists"))
                    throw new AlreadyExistException(apiResponse.getMessage());
                else if (apiResponse.getCode().equals("expired_verification_code"))
                    throw new ExpiredCodeVerificationException(apiResponse.getMessage());
                else
                    throw new GeneralException();
            } else {
                System.out.println("here");
                // Same token extraction as the phone variant: both values come from extra, with
                // the quotes cut off.
                result.put("refresh", String.valueOf(response.body().getAsJsonObject("extra").get("refresh").toString().split("\"")[1]));
                result.put("access", String.valueOf(response.body().getAsJsonObject("extra").get("access").toString().split("\"")[1]));
                userInfo.setRefresh(result.get("refresh"));
                userInfo.setAccess(result.get("access"));
                userInfo.setUser_id(userInfo.decodeToken(userInfo.getAccess()));
                UserData userData = UserData.get();

                if (userData != null) {
                    userData.setUserId(userInfo.getUser_id());
                    userData.setRefresh(userInfo.getRefresh());
                    userData.setAccess(userInfo.getAccess());
                    UserData.put(userData);
                }
            }

        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
        return result;
    }

    /**
     * Starts password recovery for mobile_number, reporting success through SuccessException with
     * the server's message. invalid_mobile, user_not_found and too_many_requests each map to their
     * own exception, and any other code ends as GeneralException.
     */
    public void phoneForget(String mobile_number) throws InvalidFormatException, SuccessException, ServerException, ConnectionException, TooManyRequestException, UserNotFoundException, GeneralException {
        HashMap<String, String> info = new HashMap<>();
        info.put("mobile_number", mobile_number);
        try {
            Response<JsonObject> response = dictationService.phoneForget("fa_ir", info).execute();
            ApiResponse apiResponse = null;
            if (response.isSuccessful()) {
                apiResponse = new Gson().fromJson(response.body(), ApiResponse.class);
                throw new SuccessException(apiResponse.getMessage());
            } else {
                //sentry error capture
                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode().equals("invalid_mobile"))
                    throw new InvalidFormatException(apiResponse.getMessage());
                else if (apiResponse.getCode().equals("user_not_found"))
                    throw new UserNotFoundException(apiResponse.getMessage());
                else if (apiResponse.getCode().equals("too_many_requests"))
                    throw new TooManyRequestException(apiResponse.getMessage());
                else
                    throw new GeneralException();
            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Starts password recovery for email, with the same mapping as phoneForget except that
     * invalid_email is the format error.
     */
    public void emailForget(String email) throws InvalidFormatException, SuccessException, ServerException, ConnectionException, TooManyRequestException, UserNotFoundException, GeneralException {
        HashMap<String, String> info = new HashMap<>();
        info.put("email", email);
        try {
            Response<JsonObject> response = dictationService.emailForget("fa_ir", info).execute();
            ApiResponse apiResponse = null;
            if (response.isSuccessful()) {
                apiResponse = new Gson().fromJson(response.body(), ApiResponse.class);
                throw new SuccessException(apiResponse.getMessage());
            } else {

                //sentry error capture
                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode().equals("invalid_email"))
                    throw new InvalidFormatException(apiResponse.getMessage());
                else if (apiResponse.getCode().equals("user_not_found"))
                    throw new UserNotFoundException(apiResponse.getMessage());
                else if (apiResponse.getCode().equals("too_many_requests"))
                    throw new TooManyRequestException(apiResponse.getMessage());
                else
                    throw new GeneralException();
            }
        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }

    }

    /**
     * Sets a new password after phone recovery. Like the registration calls, it logs in with the
     * tokens from the reply's extra object and returns them as a map with refresh and access keys.
     * The stored UserData row is updated only if one exists.
     */
    public HashMap<String, String> phoneForgetSetPassword(String mobile_number, String password) throws ServerException, ConnectionException, ExpiredCodeVerificationException, UserNotFoundException, GeneralException {
        HashMap<String, String> info = new HashMap<>();
        HashMap<String, String> result = new HashMap<>();
        info.put("mobile_number", mobile_number);
        info.put("password", password);
        try {
            Response<JsonObject> response = dictationService.phoneForgetSetPassword("fa_ir", info).execute();
            ApiResponse apiResponse = null;
            if (!response.isSuccessful()) {

                //sentry error capture
                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                // Error codes other than these two end as GeneralException.
                if (apiResponse.getCode().equals("expired_verification_code"))
                    throw new ExpiredCodeVerificationException(apiResponse.getMessage());
                else if (apiResponse.getCode().equals("user_not_found"))
                    throw new UserNotFoundException(apiResponse.getMessage());
                else
                    throw new GeneralException();
            } else {

                System.out.println("here");
                // The refresh token is extracted and stored before the access token; the user id
                // follows from the access token.
                result.put("refresh", String.valueOf(response.body().getAsJsonObject("extra").get("refresh").toString().split("\"")[1]));
                result.put("access", String.valueOf(response.body().getAsJsonObject("extra").get("access").toString().split("\"")[1]));
                userInfo.setRefresh(result.get("refresh"));
                System.out.println("here3");
                userInfo.setAccess(result.get("access"));
                userInfo.setUser_id(userInfo.decodeToken(userInfo.getAccess()));
                System.out.println("here4");
                UserData userData = UserData.get();
                System.out.println("here2");
                if (userData != null) {
                    userData.setUserId(userInfo.getUser_id());
                    userData.setRefresh(userInfo.getRefresh());
                    userData.setAccess(userInfo.getAccess());
                    UserData.put(userData);
                }
                System.out.println("here2");
                return result;
            }

        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Sets a new password after email recovery and logs in with the returned tokens. Unmatched
     * error codes end as GeneralException.
     */
    public HashMap<String, String> emailForgetSetPassword(String email, String password) throws ServerException, ConnectionException, ExpiredCodeVerificationException, UserNotFoundException, GeneralException {
        HashMap<String, String> info = new HashMap<>();
        HashMap<String, String> result = new HashMap<>();
        info.put("email", email);
        info.put("password", password);
        try {
            Response<JsonObject> response = dictationService.emailForgetSetPassword("fa_ir", info).execute();
            ApiResponse apiResponse = null;
            if (!response.isSuccessful()) {
                //sentry error capture
                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                try {
                    apiResponse = new Gson().fromJson(response.errorBody().string(), ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("لطفا بعدا تلاش کنید.", Notifications.ERROR);
                            tray.showAndDismiss();
                        }
                    });
                    throw new GeneralException();
                }

                if (apiResponse.getCode().equals("expired_verification_code"))
                    throw new ExpiredCodeVerificationException(apiResponse.getMessage());
                else if (apiResponse.getCode().equals("user_not_found"))
                    throw new UserNotFoundException(apiResponse.getMessage());
                else
                    throw new GeneralException();
            } else {

                System.out.println("here");
                // Same token handling as phoneForgetSetPassword: both values come from extra with
                // their quotes cut off, and UserData is updated only when a row exists.
                result.put("refresh", String.valueOf(response.body().getAsJsonObject("extra").get("refresh").toString().split("\"")[1]));
                result.put("access", String.valueOf(response.body().getAsJsonObject("extra").get("access").toString().split("\"")[1]));
                userInfo.setRefresh(result.get("refresh"));
                userInfo.setAccess(result.get("access"));
                userInfo.setUser_id(userInfo.decodeToken(userInfo.getAccess()));
                UserData userData = UserData.get();

                if (userData != null) {
                    userData.setUserId(userInfo.getUser_id());
                    userData.setRefresh(userInfo.getRefresh());
                    userData.setAccess(userInfo.getAccess());
                    UserData.put(userData);
                }

                return result;
            }

        } catch (IOException e) {
            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Fetches the terms text without a token and returns the body as a string. A failed reply
     * returns null instead of throwing, so callers have to handle null; only transport failures
     * throw.
     */
    public String getTermsAndConditions() throws ServerException, ConnectionException, GeneralException {

        try {
            Response<ResponseBody> response = dictationService.getTermsAndConditions().execute();
            if (!response.isSuccessful()) {
                //sentry error capture
                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }
                // Only a 500 is reported before the null is returned; other failed statuses return
                // null without any report.
                return null;
            } else {
                return response.body().string();
            }
        } catch (IOException e) {

            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Fetches the privacy text without a token. Unlike getTermsAndConditions, a failed reply
     * throws GeneralException instead of returning null.
     */
    public String getPrivacyAndPolicy() throws ServerException, ConnectionException, GeneralException {
        try {
            Response<ResponseBody> response = dictationService.getPrivacyAndPolicy().execute();
            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                throw new GeneralException();
            } else {

                return response.body().string();
            }
        } catch (IOException e) {

            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }


    /**
     * Asks for version information for the desktop platform and returns the reply body unparsed;
     * any comparison with the running version is left to the caller.
     */
    public JsonObject appVersion() throws ServerException, ConnectionException, GeneralException {

        try {
            // No token or language code is sent; the only argument names the platform.
            Response<JsonObject> response = dictationService.appVersion("desktop").execute();
            if (!response.isSuccessful()) {

                if (response.code() == 500) {
                    doactionHelper.captureExceptionSentryServerError();
                }

                throw new GeneralException();
            } else {
                return response.body();
            }

        } catch (IOException e) {

            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Builds a file-name-to-hash-code map from the results array of one unpaged request. A failed
     * reply returns null rather than an empty map. No count is read, so the map holds only the
     * entries in that one reply.
     */
    public HashMap<String, Integer> getFileNameHashCode() throws ServerException, ConnectionException {

        try {
            Response<JsonObject> response = dictationService.getFileNameHashCode().execute();
            if (!response.isSuccessful()) {
                return null;
            } else {
                // The reply is mapped onto FileNameHashCode entries, whose name and code become
                // the map's key and value.
                ArrayList<FileNameHashCode> fileNameHashCodes = new Gson().fromJson(response.body().getAsJsonArray("results"), new TypeToken<ArrayList<FileNameHashCode>>() {
                }.getType());
                HashMap<String, Integer> res = new HashMap<>();
                // When two entries share a file name, the later one in the array wins, because
                // HashMap.put replaces the earlier value.
                for (FileNameHashCode fileNameHashCode : fileNameHashCodes) {
                    res.put(fileNameHashCode.getFileName(), fileNameHashCode.getHashCode());
                }
                return res;
            }
        } catch (IOException e) {

            if (doactionHelper.checkUserConnection()) {
                Sentry.captureException(e);

                throw new ServerException();
            } else
                throw new ConnectionException();
        }
    }

    /**
     * Refetches every stored document that Document.getAll returns for label, one getDocument call
     * each with isContentNeeded false. Each row is rewritten from the server and keeps its local
     * content. The first exception stops the loop, leaving the remaining documents unrefreshed,
     * and the exception reaches the caller.
     */
    public void updateDocumentWithEditedLabel(Label label) throws InvalidTokenException, NotExistException, GeneralException, ConnectionException, ServerException {
        // The documents are looked up through the label object, so callers must pass the label
        // while its row still exists, as removeLabel does by reading it before removing it.
        List<Document> documents = Document.getAll(label);
        for (int i = 0; i < documents.size(); i++) {
            getDocument(documents.get(i).getUuid(), false);
        }
    }
}
