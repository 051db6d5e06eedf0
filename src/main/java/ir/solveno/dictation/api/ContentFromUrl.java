/*
 * Retrofit endpoint that sends GET /file with an Authorization header and a path query, returning
 * the response body as a String.
 */
package ir.solveno.dictation.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface ContentFromUrl {
    @GET("/file")
    Call<String> getContentUrl(@Header("Authorization") String authorization,
                               @Query("path") String path);
}
