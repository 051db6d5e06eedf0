/*
 * Groups network and sync helpers: a reachability probe, file downloads to local paths with and
 * without the user's token, page content fetching through a Retrofit service with exceptions
 * mapped by cause, an app version check, and pruning local punctuation marks absent from a server
 * list. The user info and service objects are static and are fetched from their singletons when
 * the class loads. Authenticated calls send an "Authorization: Token <access>" header built from
 * UserInfo.
 */
package ir.solveno.dictation.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.sentry.Sentry;

import ir.solveno.dictation.api.ContentFromUrl;
import ir.solveno.dictation.api.DictationService;
import ir.solveno.dictation.api.ServerSingleton;
import ir.solveno.dictation.database.Document;
import ir.solveno.dictation.database.PunctuationMark;
import ir.solveno.dictation.exceptions.ConnectionException;
import ir.solveno.dictation.exceptions.ForceUpdateException;
import ir.solveno.dictation.exceptions.GeneralException;
import ir.solveno.dictation.exceptions.InternalServerException;
import ir.solveno.dictation.exceptions.ServerException;
import ir.solveno.dictation.exceptions.SoftUpdateException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javafx.scene.image.Image;

import javax.net.ssl.HttpsURLConnection;

import org.jsoup.Jsoup;

import retrofit2.Response;

public class DoActionHelper {
    private static final UserInfo userInfo = UserInfo.getInstance();
    private static DoActionHelper doActionHelper = null;
    private static final DictationService dictationService = ServerSingleton.getInstance().getDictationService();
    private static final ContentFromUrl contentUrlService = ServerSingleton.getInstance().getContentUrlService();


    /**
     * Lazily creates the shared instance without locking; the class keeps no per-instance state,
     * so every instance behaves the same.
     */
    public static DoActionHelper getInstance() {
        if (doActionHelper == null) {
            doActionHelper = new DoActionHelper();
        }

        return doActionHelper;
    }

    /**
     * Returns true only when connecting to the fixed address throws nothing; getContentFromUrl
     * uses this result to tell a server failure from a lost connection.
     */
    public boolean checkUserConnection() {
        URL url = null;
        try {
            url = new URL("http://www.google.com");

            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();
            System.out.println("connect to google");
            return true;
        } catch (MalformedURLException e) {
            System.out.println("not connect to google");
            return false;
        } catch (IOException e) {
            System.out.println("not connect to google");
            return false;
        }
    }

    /**
     * The path is appended to the file host URL as given, without encoding. Connect and read each
     * time out after 4 seconds, and the stream is closed by try-with-resources once the Image
     * constructor returns.
     */
    public Image downloadAvatar(String path) throws IOException {
        URL url = new URL(Settings.getInstance().getStringProperty(Settings.FILE_HOST) + "/file?path=" + path);
        URLConnection urlConnection = url.openConnection();
        urlConnection.setConnectTimeout(4000);
        urlConnection.setReadTimeout(4000);
        urlConnection.setRequestProperty("Authorization", "Token " + (UserInfo.getInstance().getAccess()));
        try (InputStream stream = urlConnection.getInputStream()) {
            return new Image(stream);
        }
    }

    public void captureExceptionServer() {
        Sentry.captureException(new ServerException());
    }

    /**
     * Always ends by throwing GeneralException after the report, so callers can use it as the last
     * step of an error branch.
     */
    public void captureExceptionSentryServerError() throws GeneralException {
        Sentry.captureException(new InternalServerException());
        throw new GeneralException();
    }

    /**
     * The outputUrl argument is used as a local file path. A non-2xx status throws an IOException
     * built from the code and message, and so does a failed read or write while copying.
     */
    public void downloadWithoutAuth(String outputUrl, String inputPath) throws IOException {
        // Builds the address from the assets host plus "/desktop/" and the given path, and sends
        // no token.
        URL input = new URL(Settings.getInstance().getStringProperty(Settings.ASSETS_HOST) + "/desktop/" + inputPath);
        System.out.println("input : " + input);
        HttpURLConnection connection;
        // Any protocol other than http or https returns silently, with no file written and no
        // exception.
        if ("http".equals(input.getProtocol())) {
            connection = (HttpURLConnection) input.openConnection();
        } else if ("https".equals(input.getProtocol())) {
            // HttpsURLConnection extends HttpURLConnection, so both branches fit the same
            // variable.
            connection = (HttpsURLConnection) input.openConnection();
        } else {
            System.err.println("UNSUPPORTED PROTOCOL!");
            return;
        }

        connection.connect();
        // Integer division keeps only the status class: 204 / 100 is 2 and passes, while 301 or
        // 404 throws. The message joins code and text with no space, e.g. "404Not Found".
        if (connection.getResponseCode() / 100 != 2) {
            System.out.println("connection error");
            throw new IOException(connection.getResponseCode() + connection.getResponseMessage());
        }
        // FileOutputStream replaces any existing file at this path.
        File file = new File(outputUrl);
        long contentLength = connection.getContentLengthLong();
        System.out.println("Content Length = " + contentLength + " bytes.");
        try (InputStream in = connection.getInputStream();
             FileOutputStream out = new FileOutputStream(file)) {
            int totalRead = 0;
            byte buffer[] = new byte[1024];
            // The copy stops at the declared length or at end of stream, whichever comes first. An
            // unknown length (-1, as with chunked transfer) copies to the end of stream.
            while (contentLength < 0 || totalRead < contentLength) {
                int read = in.read(buffer);
                if (read == -1)
                    break;
                out.write(buffer, 0, read);
                totalRead += read;
                System.out.println("Downloading>>total read is " + totalRead + " bytes.");
            }
            System.out.println("Download finished!\nTotal Read = " + totalRead);
        }
    }

    /**
     * Same copy as downloadWithoutAuth, but the file comes from the file host's "/file?path="
     * endpoint and the request carries the user's token.
     */
    public void download(String outputUrl, String inputPath) throws IOException {
        System.out.println(outputUrl);
        System.out.println(inputPath);
        URL input = new URL(Settings.getInstance().getStringProperty(Settings.FILE_HOST) + "/file?path=" + inputPath);
        System.out.println("input : " + input);
        HttpURLConnection connection;
        if ("http".equals(input.getProtocol())) {
            connection = (HttpURLConnection) input.openConnection();
        } else if ("https".equals(input.getProtocol())) {
            connection = (HttpsURLConnection) input.openConnection();
        } else {
            System.err.println("UNSUPPORTED PROTOCOL!");
            return;
        }
        // Request headers must be set before connect, so this line has to come first.
        connection.setRequestProperty("Authorization", "Token " + (UserInfo.getInstance().getAccess()));
        connection.connect();
        if (connection.getResponseCode() / 100 != 2) {
            System.out.println("connection error");
            throw new IOException(connection.getResponseCode() + connection.getResponseMessage());
        }
        File file = new File(outputUrl);
        long contentLength = connection.getContentLengthLong();
        System.out.println("Content Length = " + contentLength + " bytes.");
        try (InputStream in = connection.getInputStream();
             FileOutputStream out = new FileOutputStream(file)) {
            int totalRead = 0;
            byte buffer[] = new byte[1024];
            // Stops at the declared length or at end of stream; with an unknown length (-1) it
            // copies to the end of stream.
            while (contentLength < 0 || totalRead < contentLength) {
                int read = in.read(buffer);
                if (read == -1)
                    break;
                out.write(buffer, 0, read);
                totalRead += read;
                System.out.println("Downloading>>total read is " + totalRead + " bytes.");
            }
            System.out.println("Download finished!\nTotal Read = " + totalRead);
        }
    }

    /**
     * Linear scan, false for an empty array; used once per local ID in
     * coordinationRemovedUserPunc.
     */
    public boolean checkExistId(long[] ids, long id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes only updated_at, deletion_status and trashed_date from the JSON, applies them to the
     * locally stored document for the uuid, sets the current user id and recomputes the pure
     * content by stripping markup from the stored content with Jsoup text(). The document is
     * returned, not saved here. If Document.get returns null, setUserId throws
     * NullPointerException.
     */
    public Document updateDocument(String uuid, JsonObject jsonObject) {
        Gson gson = new Gson();
        Document parsedDocument = gson.fromJson(jsonObject, Document.class);
        Document document = Document.get(uuid);
        document.setUserId(userInfo.getUser_id());
        document.setPureContent(Jsoup.parse(document.getContent()).text());
        document.setUpdated_at(parsedDocument.getUpdated_at());
        document.setDeletion_status(parsedDocument.getDeletion_status());
        document.setTrashed_date(parsedDocument.getTrashed_date());

        return document;
    }

    /**
     * A non-success response throws GeneralException with a fixed user-facing message. Any
     * IOException, including one from reading the error body, is classed by the reachability
     * probe: reachable means reported to Sentry and a ServerException, unreachable means a
     * ConnectionException. GeneralException is not an IOException, so it passes the catch.
     */
    public String getContentFromUrl(String url) throws ConnectionException, GeneralException, ServerException {
        String access = userInfo.getAccess();
        Response<String> response = null;
        System.out.println("url: " + url);
        try {
            response = contentUrlService.getContentUrl("Token " + access, url).execute();
            if (!response.isSuccessful()) {
                // the error body can only be read once
                String errorBody = response.errorBody().string();
                System.out.println("error body: " + errorBody);
                System.out.println(errorBody);
                throw new GeneralException("خطایی رخ داده است");
            }
        } catch (IOException e) {
            if (checkUserConnection()) {
                Sentry.captureException(e);
                throw new ServerException();
            } else {
                throw new ConnectionException();
            }
        }

        return response.body();
    }

    /**
     * Outcomes, e.g. min_support_version 5: not soft and code 3 throws ForceUpdateException; not
     * soft and code 7 throws SoftUpdateException; soft and code 3 throws SoftUpdateException; soft
     * and code 7 returns normally.
     */
    public void checkExistUpdate(int version_code) throws ServerException, ConnectionException, ForceUpdateException, SoftUpdateException, GeneralException {
        JsonObject body = DoActions.getInstance().appVersion();
        VersionInfo versionInfo = new Gson().fromJson(body, VersionInfo.class);
        if (!versionInfo.is_soft_update && versionInfo.min_support_version > version_code) {
            throw new ForceUpdateException();
        }

        if (!versionInfo.is_soft_update) {
            throw new SoftUpdateException();
        }

        if (version_code < versionInfo.min_support_version) {
            throw new SoftUpdateException();
        }
    }

    public void downloadFileForUpdate(String pathToSave, String pathToUpdate) {
    }

    /**
     * Deletes every local mark of the current user whose ID is not in the given server list. For
     * example, server IDs [1, 3] and local IDs [1, 2, 3] remove only 2. An empty list removes all
     * of the user's local marks.
     */
    public void coordinationRemovedUserPunc(ArrayList<PunctuationMark> punctuationMarks) {
        long[] serverId = new long[punctuationMarks.size()];
        long[] DBId = PunctuationMark.getIDs(userInfo.getUser_id());
        for (int i = 0; i < punctuationMarks.size(); i++) {
            serverId[i] = punctuationMarks.get(i).getId();
        }
        for (int i = 0; i < DBId.length; i++) {
            if (!checkExistId(serverId, DBId[i])) {
                PunctuationMark.remove(DBId[i]);
            }
        }

    }
}
