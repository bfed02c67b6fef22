/*
 * Builds one Retrofit client for the clinic server, with Gson decoding and RxJava observables, and
 * gives one method per endpoint. Each method hands its observable to deliver, which runs the
 * request on an IO thread. The reply, error and completion are passed on the main thread to the
 * single callback field. Because that field is shared, a reply reaches whichever callback is set
 * when it arrives, not the one set when the call was made.
 */
package com.midanex.task;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.midanex.entity.ProgressRequestBody;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The screens' one way to the clinic server. Each call hands its reply, on the main thread, to the
 * callback last set with setOnCallback.
 */
public class APIService {

    /** The clinic server's address; -Dclinic.server=http://127.0.0.1:PORT/ points it at this machine. */
    public static final String baseUrl = System.getProperty("clinic.server", "https://clinicapp.example/");
    /** The app's version name, sent with getAppInfo; set by ClinicApplication. */
    public static String appVersion = "";

    /**
     * Created lazily by getInstance, whose lock keeps two threads from building two clients.
     */
    private static APIService instance;
    private final ClinicApi api;
    private APICallback callback;

    /**
     * Retrofit generates the implementation from these annotations; the paths are relative to
     * baseUrl, which needs its trailing slash.
     */
    interface ClinicApi {
        @GET("api/upload/check")
        Observable<String> getSecurityToken(@Query("id") String userid, @Query("t") String token);

        @GET("api/appinfo")
        Observable<JsonObject> getAppInfo(@Query("platform") String platform, @Query("version") String version);

        @GET("api/weights")
        Observable<JsonArray> getWeights();

        @FormUrlEncoded
        @POST("api/weights")
        Observable<JsonArray> addWeight(@Field("date") String date, @Field("weight") String weight);

        @Multipart
        @POST("api/upload")
        Observable<String> uploadPhoto(@Part("description") RequestBody description, @Part("userid") RequestBody userid,
                                       @Part("token") RequestBody token, @Part MultipartBody.Part photo);

        @GET("api/video/token")
        Observable<JsonObject> getToken(@Query("room") String room);
    }

    private APIService() {
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ClinicApi.class);
    }

    public static synchronized APIService getInstance() {
        if (instance == null) {
            instance = new APIService();
        }
        return instance;
    }

    public void setOnCallback(APICallback callback) {
        this.callback = callback;
    }

    public Subscription getSecurityToken(String userid, String token) {
        return deliver(api.getSecurityToken(userid, token));
    }

    public Subscription getAppInfo() {
        return deliver(api.getAppInfo("android", appVersion));
    }

    public Subscription getWeights() {
        return deliver(api.getWeights());
    }

    public Subscription addWeight(String date, String weight) {
        return deliver(api.addWeight(date, weight));
    }

    /**
     * Each text field goes as a text/plain part. The file goes as form field "photo" under its own
     * file name, and its body reports upload progress while it is being written.
     */
    public Subscription uploadPhoto(String description, String userid, String token, ProgressRequestBody photo) {
        MediaType text = MediaType.parse("text/plain");
        return deliver(api.uploadPhoto(RequestBody.create(text, description), RequestBody.create(text, userid),
                RequestBody.create(text, token), MultipartBody.Part.createFormData("photo", photo.getFileName(), photo)));
    }

    public Subscription getToken(String room) {
        return deliver(api.getToken(room));
    }

    /**
     * Subscribes at once, so the request starts here; the returned Subscription lets the caller
     * unsubscribe and stop further delivery.
     */
    private Subscription deliver(Observable<?> call) {
        return call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                        // Because of the null checks, replies are dropped rather than failed while
                        // no callback is set.
                        if (callback != null) callback.doCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) callback.doError(e);
                    }

                    @Override
                    public void onNext(Object data) {
                        // Dispatches by type to the matching overload: a JsonArray or JsonObject
                        // as it is, and anything else as its String.valueOf text, such as
                        // getSecurityToken's String reply.
                        if (callback == null) return;
                        if (data instanceof JsonArray) callback.doNext((JsonArray) data);
                        else if (data instanceof JsonObject) callback.doNext((JsonObject) data);
                        else callback.doNext(String.valueOf(data));
                    }
                });
    }
}
