/*
 * Holds the configuration as one lazily created Properties instance backed by a file under
 * resources, resolved against the working directory. The constructor loads the file and fills
 * in-memory defaults for a few keys that may be absent. If the file cannot be read, every default
 * is set and written out. Typed getters parse the stored strings on each call, and setProperty
 * writes the whole file back after every change.
 */
package ir.solveno.dictation.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Settings {

    public static final String APP_VERSION_NAME = "۱.۰.۱";

    public static final int APP_VERSION_CODE = 10001;

    /**
     * These constants are property keys; their values live in the properties file.
     */
    public static final String SAMPLE_RATE = "recorder.sample_rate";

    public static final String BUFFER_SIZE = "recorder.buffer_size";

    public static final String IDLE_TIME = "recorder.idle_time";

    public static final String GRPC_ADDRESS = "grpc.address";

    public static final String GRPC_PORT = "grpc.port";

    /**
     * REST base URL, ending in "/".
     */
    public static final String REST_BASE_URL = "rest.base_url";

    /**
     * Scheme and host of the file service that answers /file?path=.
     */
    public static final String FILE_HOST = "rest.file_host";

    /**
     * Scheme and host serving the update assets under /desktop/.
     */
    public static final String ASSETS_HOST = "rest.assets_host";

    public static final String GRPC_LANGUAGE_CODE = "grpc.language_code";

    public static final String GRPC_MODEL_NAME = "grpc.model_name";

    public static final String APPLY_PUNCTUATION = "process.apply_punctuation";

    public static final String APPLY_NUMBERS = "process.apply_numbers";

    public static final String APPLY_DATETIME = "process.apply_datetime";

    public static final String APPLY_PHONE_NUMBERS = "process.apply_phone_numbers";

    public static final String DOCUMENT_SORT_ORDER = "document_sort.order";

    public static final String DOCUMENT_SORT_ON = "document_sort.sort_on";

    public static final String APP_MODE = "app_mode.mode";

    public static final String TYPE_TO_WORD = "process.type_to_word";

    public static final String DATE_SEPARATOR = "process.date_separator";

    private static final String PROPERTIES_FILE = "resources/config.properties";

    private static Settings instance = null;

    private final Properties prop = new Properties();

    private Settings() {

        // Only the date separator and the three REST host keys get defaults here. Any other key
        // missing from an existing file stays missing, and the getters then see null.
        try (InputStream input = new FileInputStream(PROPERTIES_FILE)) {

            prop.load(input);
            if (!prop.stringPropertyNames().contains(DATE_SEPARATOR)) {
                prop.setProperty(DATE_SEPARATOR, "/");
            }
            // A file written before the server settings existed gets their defaults in memory only.
            if (!prop.stringPropertyNames().contains(REST_BASE_URL)) {
                prop.setProperty(REST_BASE_URL, "https://api.dictation.example/v1/");
            }
            if (!prop.stringPropertyNames().contains(FILE_HOST)) {
                prop.setProperty(FILE_HOST, "https://file-access.dictation-app.example");
            }
            if (!prop.stringPropertyNames().contains(ASSETS_HOST)) {
                prop.setProperty(ASSETS_HOST, "https://assets.dictation-app.example");
            }

        } catch (IOException ex) {
            // Reached when the file is missing or unreadable; the defaults replace the load
            // entirely.
            initProperties();
        }

    }

    public static synchronized Settings getInstance() {
        if (instance == null)
            instance = new Settings();
        return instance;
    }

    /**
     * Values are stored as strings and parsed on each read, so "16000" becomes an int only in
     * getIntegerProperty.
     */
    private void initProperties() {
        prop.setProperty(SAMPLE_RATE, "16000");
        prop.setProperty(BUFFER_SIZE, "4000");
        prop.setProperty(IDLE_TIME, "6");
        prop.setProperty(GRPC_ADDRESS, "grpc.speech-service.example");
        prop.setProperty(GRPC_PORT, "443");
        prop.setProperty(REST_BASE_URL, "https://api.dictation.example/v1/");
        prop.setProperty(FILE_HOST, "https://file-access.dictation-app.example");
        prop.setProperty(ASSETS_HOST, "https://assets.dictation-app.example");
        prop.setProperty(GRPC_LANGUAGE_CODE, "fa-IR");
        prop.setProperty(GRPC_MODEL_NAME, "dictation");
        prop.setProperty(APPLY_PUNCTUATION, "false");
        prop.setProperty(APPLY_NUMBERS, "false");
        prop.setProperty(APPLY_DATETIME, "false");
        prop.setProperty(APPLY_PHONE_NUMBERS, "false");
        prop.setProperty(DOCUMENT_SORT_ORDER, "ascending");
        prop.setProperty(DOCUMENT_SORT_ON, "title");
        prop.setProperty(APP_MODE, "main_page");
        prop.setProperty(TYPE_TO_WORD, "false");
        prop.setProperty(DATE_SEPARATOR, "/");
        // Saving at once means the next launch loads these values from the file instead of falling
        // back again.
        saveProperties();
    }

    private void saveProperties() {
        try (FileOutputStream output = new FileOutputStream(PROPERTIES_FILE)) {
            // Properties.store rewrites the whole file with this comment and a timestamp header.
            // An IO failure is only printed, so the in-memory value still changes.
            prop.store(output, "Voice Typing Config File");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public String getStringProperty(String propertyKey) {
        return prop.getProperty(propertyKey);
    }

    public int getIntegerProperty(String propertyKey) {
        // Integer.parseInt throws NumberFormatException for a missing key (null) or for
        // non-numeric text such as "abc".
        return Integer.parseInt(prop.getProperty(propertyKey));

    }

    public boolean getBooleanProperty(String propertyKey) {
        // Returns true only for "true" in any letter case; a missing key or any other text reads
        // as false.
        return Boolean.parseBoolean(prop.getProperty(propertyKey));

    }

    /**
     * Each call rewrites the file, so a series of changes costs one write each.
     */
    public void setProperty(String propertyKey, String propertyValue) {
        prop.setProperty(propertyKey, propertyValue);
        saveProperties();
    }
}
