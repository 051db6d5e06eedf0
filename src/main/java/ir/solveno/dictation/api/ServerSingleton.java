package ir.solveno.dictation.api;

import ir.solveno.dictation.utils.Settings;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Holds the REST services. It is created from the static initialisers of DoActions and
 * DoActionHelper, so its constructor reads only Settings, which depends on nothing else.
 */
public class ServerSingleton {

    private static ServerSingleton instance = null;

    private final DictationService dictationService;

    private final ContentFromUrl contentUrlService;

    private ServerSingleton() {
        Settings settings = Settings.getInstance();
        dictationService = build(settings.getStringProperty(Settings.REST_BASE_URL))
                .create(DictationService.class);
        contentUrlService = build(settings.getStringProperty(Settings.FILE_HOST) + "/")
                .create(ContentFromUrl.class);
    }

    private static Retrofit build(String baseUrl) {
        // Scalars first, so Call<String> gets the raw body (document HTML) instead of JSON parsing.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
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
