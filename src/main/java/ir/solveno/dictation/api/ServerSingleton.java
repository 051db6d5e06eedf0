package ir.solveno.dictation.api;

import ir.solveno.dictation.utils.Settings;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Holds the REST services. It is created from the static initialisers of DoActions and
 * DoActionHelper, so its constructor reads only Settings (which depends on nothing else) and must
 * not throw: a server setting Retrofit rejects falls back to its default host.
 */
public class ServerSingleton {

    private static ServerSingleton instance = null;

    private final DictationService dictationService;

    private final ContentFromUrl contentUrlService;

    private ServerSingleton() {
        Settings settings = Settings.getInstance();
        // Scalars first, so Call<String> gets the raw body (document HTML) instead of JSON parsing.
        dictationService = build(settings.getStringProperty(Settings.REST_BASE_URL), "https://api.dictation.example/v1/")
                .create(DictationService.class);
        contentUrlService = build(settings.getStringProperty(Settings.FILE_HOST) + "/", "https://file-access.dictation-app.example/")
                .create(ContentFromUrl.class);
    }

    private static Retrofit build(String baseUrl, String defaultUrl) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());
        try {
            return builder.baseUrl(baseUrl).build();
        } catch (RuntimeException e) {
            System.err.println("invalid server address " + baseUrl + ", using " + defaultUrl);
            return builder.baseUrl(defaultUrl).build();
        }
    }

    public static synchronized ServerSingleton getInstance() {
        if (instance == null)
            instance = new ServerSingleton();
        return instance;
    }

    public DictationService getDictationService() {
        return dictationService;
    }

    public ContentFromUrl getContentUrlService() {
        return contentUrlService;
    }
}
