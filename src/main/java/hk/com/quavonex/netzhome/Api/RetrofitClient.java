package hk.com.quavonex.netzhome.Api;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    /**
     * Must end in "/"; Retrofit rejects a base URL without the trailing slash.
     */
    private static final String BASE_URL_STRING = "https://app.smarthome.example/";

    /**
     * The one server setting: the system property "netzhome.server" (a base URL ending in "/"), which the
     * start and the tests point at the stand-in on 127.0.0.1. When it is set, every host the app names
     * (the cloud, images, sign-up and help pages) is that server; otherwise each keeps the address given.
     */
    public static String host(String given) {
        return System.getProperty("netzhome.server", given);
    }

    /**
     * Builds a new client and Retrofit on every call, so callers should reuse the result.
     */
    public static Retrofit getRetrofitClient() {
        OkHttpClient client = new OkHttpClient().newBuilder().build();

        return new Retrofit.Builder()
                .baseUrl(host(BASE_URL_STRING))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Java passes by value, so callers must keep the returned instance; the argument is not
     * updated.
     */
    public static Retrofit getClient(Retrofit retrofit){
        if(retrofit==null){
            return  new Retrofit.Builder()
                    .baseUrl(host(BASE_URL_STRING))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
