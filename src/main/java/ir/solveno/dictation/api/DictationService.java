/*
 * Declares the backend endpoints as Retrofit methods. Each method returns an unexecuted Call that
 * the caller runs with execute or enqueue. JsonObject answers are parsed by the Gson converter,
 * and ResponseBody answers stay raw. The paths carry no leading slash, so they resolve under the
 * base URL's path, which Retrofit requires to end with "/". Some resources use two path prefixes,
 * such as label/create next to user/label/..., and each method keeps its own.
 */
package ir.solveno.dictation.api;

import com.google.gson.JsonObject;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * REST calls of the dictation backend, relative to the base URL in Settings. The first argument
 * is the language value, sent as Accept-Language; the second, where present, is "Token " plus
 * the access token. Paged lists take (limit, offset) and answer {count, results}. Bodies are the
 * given maps, sent as JSON.
 */
public interface DictationService {

    // Calls on the user's labels.

    @POST("label/create")
    Call<JsonObject> postLabelCreate(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                     @Body HashMap<String, String> body);

    /**
     * Retrofit URL-encodes the id into {id}; user label ids are longs, while document label ids
     * further down are Strings.
     */
    @PUT("user/label/{id}/update")
    Call<JsonObject> putUserLabelUpdate(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                        @Path("id") long id, @Body HashMap<String, String> body);

    /**
     * A bodiless DELETE on the same user/label/{id} prefix as the update call.
     */
    @DELETE("user/label/{id}")
    Call<JsonObject> deleteUserLabel(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                     @Path("id") long id);

    /**
     * Third page of 20 labels: limit 20 and offset 40 send ?limit=20&offset=40.
     */
    @GET("user/label/list")
    Call<JsonObject> getUserLabelList(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                      @Query("limit") int limit, @Query("offset") int offset);

    // Calls on the user's profile.

    @PATCH("user/profile/update")
    Call<JsonObject> updateProfile(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                   @Body HashMap<String, String> body);

    @Multipart
    @PUT("user/profile/avatar")
    Call<JsonObject> updateAvatar(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                  @Part("first_name") RequestBody firstName, @Part("last_name") RequestBody lastName,
                                  @Part MultipartBody.Part avatar);

    /**
     * Takes only the two headers, with no body or query.
     */
    @GET("user/profile")
    Call<JsonObject> getProfile(@Header("Accept-Language") String language, @Header("Authorization") String authorization);

    // Calls on documents.

    @POST("document/create")
    Call<JsonObject> postDocumentCreate(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                        @Body HashMap<String, String> body);

    /**
     * Full update by PUT on the uuid; the PATCH call below goes to a separate partial-update path.
     */
    @PUT("document/{uuid}/update")
    Call<JsonObject> putUpdateDocument(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                       @Path("uuid") String uuid, @Body HashMap<String, String> body);

    /**
     * Same map body as the PUT call, but sent by PATCH to partial-update.
     */
    @PATCH("document/{uuid}/partial-update")
    Call<JsonObject> patchDocumentPartialUpdate(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                                @Path("uuid") String uuid, @Body HashMap<String, String> body);

    /**
     * Three overloads share document/list. Retrofit drops a query parameter whose value is null,
     * so a null updatedAfter sends only limit and offset.
     */
    @GET("document/list")
    Call<JsonObject> getDocumentList(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                     @Query("updated_after") String updatedAfter, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * With all=true the list also holds archived and trashed documents.
     */
    @GET("document/list")
    Call<JsonObject> getDocumentList(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                     @Query("updated_after") String updatedAfter, @Query("limit") int limit, @Query("offset") int offset,
                                     @Query("all") boolean all);

    /**
     * all is a primitive boolean, so it is always sent, as "true" or "false".
     */
    @GET("document/list")
    Call<JsonObject> getDocumentList(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                     @Query("limit") int limit, @Query("offset") int offset, @Query("all") boolean all);

    /**
     * Fetches one document by its uuid, which is URL-encoded into the path.
     */
    @GET("document/{uuid}")
    Call<JsonObject> getDocument(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                 @Path("uuid") String uuid);

    /**
     * Trashing uses DELETE on move-to-trash, while archiving further down uses POST on
     * move-to-archive.
     */
    @DELETE("document/{uuid}/move-to-trash")
    Call<JsonObject> deleteDocumentMoveToTrash(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                               @Path("uuid") String uuid);

    /**
     * Lists trashed documents on its own path, apart from document/list.
     */
    @GET("document/trash/list")
    Call<JsonObject> getTrashedDocumentList(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                            @Query("limit") int limit, @Query("offset") int offset);

    /**
     * Restore out of the trash is a POST with no body.
     */
    @POST("document/trash/{uuid}/restore")
    Call<JsonObject> restoreTrashedDocument(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                            @Path("uuid") String uuid);

    /**
     * A DELETE on trash/{uuid}, a different path from move-to-trash above.
     */
    @DELETE("document/trash/{uuid}")
    Call<JsonObject> deleteTrashedDocument(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                           @Path("uuid") String uuid);

    /**
     * POST with no body; archived documents are then listed by getArchivedDocumentList.
     */
    @POST("document/{uuid}/move-to-archive")
    Call<JsonObject> postDocumentMoveToArchive(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                               @Path("uuid") String uuid);

    /**
     * Paged like the trash list, under document/archive.
     */
    @GET("document/archive/list")
    Call<JsonObject> getArchivedDocumentList(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                             @Query("limit") int limit, @Query("offset") int offset);

    /**
     * A DELETE on archive/{uuid}, parallel to the trash deletion.
     */
    @DELETE("document/archive/{uuid}")
    Call<JsonObject> deleteArchivedDocument(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                            @Path("uuid") String uuid);

    /**
     * Mirrors the trash restore, under document/archive.
     */
    @POST("document/archive/{uuid}/restore")
    Call<JsonObject> restoreArchivedDocument(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                             @Path("uuid") String uuid);

    /**
     * Export sends its parameters in the JSON map body, not in the path.
     */
    @POST("document/export")
    Call<JsonObject> postExportDocument(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                        @Body HashMap<String, String> body);

    // Calls on the labels of documents.

    @POST("document/label/list")
    Call<JsonObject> postDocumentLabelList(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                           @Body HashMap<String, String> body);

    /**
     * document/label/list is declared twice: a POST with a map body above, and a GET with paging
     * here.
     */
    @GET("document/label/list")
    Call<JsonObject> getDocumentLabelList(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                          @Query("limit") int limit, @Query("offset") int offset);

    /**
     * Takes the label id as a String, unlike the long ids of user labels.
     */
    @DELETE("document/label/{id}")
    Call<JsonObject> deleteDocumentLabel(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                         @Path("id") String id);

    // Calls on plans.

    @GET("user/plan/list")
    Call<JsonObject> getUserPlanList(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                     @Query("limit") int limit, @Query("offset") int offset);

    /**
     * plan/list lists the plans on offer, while user/plan/list above lists the user's own plans;
     * both are paged.
     */
    @GET("plan/list")
    Call<JsonObject> getPlans(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                              @Query("limit") int limit, @Query("offset") int offset);

    /**
     * The purchase details go in the map body.
     */
    @POST("plan/buy")
    Call<JsonObject> buyPaidPlan(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                 @Body HashMap<String, String> body);

    // Calls on the user's punctuation marks.

    @POST("punctuation/create")
    Call<JsonObject> createPunctuationMark(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                           @Body HashMap<String, String> body);

    /**
     * The user's list lives under user/punctuation, while create, edit and delete use the
     * punctuation/ prefix.
     */
    @GET("user/punctuation/list")
    Call<JsonObject> getUserPunctuationMarkList(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                                @Query("limit") int limit, @Query("offset") int offset);

    /**
     * PUT with the mark id in the path and the new values in the map.
     */
    @PUT("punctuation/{id}/edit")
    Call<JsonObject> editPunctuationMark(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                         @Path("id") String id, @Body HashMap<String, String> body);

    /**
     * A bodiless DELETE by String id.
     */
    @DELETE("punctuation/{id}")
    Call<JsonObject> deletePunctuationMark(@Header("Accept-Language") String language, @Header("Authorization") String authorization,
                                           @Path("id") String id);

    // Reference lists, which need no token.

    @GET("accent/list")
    Call<JsonObject> getAccentList(@Header("Accept-Language") String language, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * Like every reference list, it sends no Authorization header.
     */
    @GET("speech-model/list")
    Call<JsonObject> getSpeechModel(@Header("Accept-Language") String language, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * Paged list sent with the language header alone.
     */
    @GET("province/list")
    Call<JsonObject> getProvinceList(@Header("Accept-Language") String language, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * Paged list sent with the language header alone.
     */
    @GET("education/list")
    Call<JsonObject> getEducationList(@Header("Accept-Language") String language, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * The default marks come from punctuation/default/list, apart from the user's own list.
     */
    @GET("punctuation/default/list")
    Call<JsonObject> getDefaultPunctuationMarkList(@Header("Accept-Language") String language,
                                                   @Query("limit") int limit, @Query("offset") int offset);

    // Account calls, which need no token.

    @POST("auth/login")
    Call<JsonObject> login(@Header("Accept-Language") String language, @Body HashMap<String, String> body);

    /**
     * Token renewal carries no Authorization header; whatever it needs travels in the map body.
     */
    @POST("auth/token/refresh")
    Call<JsonObject> renewAccessWithRefresh(@Header("Accept-Language") String language, @Body HashMap<String, String> body);

    /**
     * Registration by phone; verification and password setting are separate calls further down.
     */
    @POST("auth/register/phone")
    Call<JsonObject> phoneRegister(@Header("Accept-Language") String language, @Body HashMap<String, String> body);

    /**
     * The e-mail counterpart of phone registration.
     */
    @POST("auth/register/email")
    Call<JsonObject> emailRegister(@Header("Accept-Language") String language, @Body HashMap<String, String> body);

    /**
     * Posts the verification map for the phone flow.
     */
    @POST("auth/verify/phone")
    Call<JsonObject> phoneCodeVerification(@Header("Accept-Language") String language, @Body HashMap<String, String> body);

    /**
     * Posts the verification map for the e-mail flow.
     */
    @POST("auth/verify/email")
    Call<JsonObject> emailCodeVerification(@Header("Accept-Language") String language, @Body HashMap<String, String> body);

    /**
     * Completes phone registration by setting the password.
     */
    @POST("auth/register/phone/set-password")
    Call<JsonObject> phoneRegisterSetPassword(@Header("Accept-Language") String language, @Body HashMap<String, String> body);

    /**
     * Completes e-mail registration by setting the password.
     */
    @POST("auth/register/email/set-password")
    Call<JsonObject> emailRegisterSetPassword(@Header("Accept-Language") String language, @Body HashMap<String, String> body);

    /**
     * Starts password recovery by phone.
     */
    @POST("auth/forget/phone")
    Call<JsonObject> phoneForget(@Header("Accept-Language") String language, @Body HashMap<String, String> body);

    /**
     * Starts password recovery by e-mail.
     */
    @POST("auth/forget/email")
    Call<JsonObject> emailForget(@Header("Accept-Language") String language, @Body HashMap<String, String> body);

    /**
     * Finishes phone recovery by setting a new password.
     */
    @POST("auth/forget/phone/set-password")
    Call<JsonObject> phoneForgetSetPassword(@Header("Accept-Language") String language, @Body HashMap<String, String> body);

    /**
     * The e-mail address goes under the key mobile_number.
     */
    @POST("auth/forget/email/set-password")
    Call<JsonObject> emailForgetSetPassword(@Header("Accept-Language") String language, @Body HashMap<String, String> body);

    // Pages and app details.

    @GET("main/descriptions?key=terms-and-conditions")
    Call<ResponseBody> getTermsAndConditions();

    /**
     * The key is fixed in the annotation's query string and no headers are sent. The raw OkHttp
     * ResponseBody must be closed by whoever reads it.
     */
    @GET("main/descriptions?key=privacy-policy")
    Call<ResponseBody> getPrivacyAndPolicy();

    /**
     * A null platform is left out of the query string.
     */
    @GET("app/version")
    Call<JsonObject> appVersion(@Query("platform") String platform);

    /**
     * Takes no arguments and sends no headers, not even Accept-Language.
     */
    @GET("app/file-hashes")
    Call<JsonObject> getFileNameHashCode();
}
