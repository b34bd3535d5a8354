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
     * Builds a new client and Retrofit on every call, so callers should reuse the result.
     */
    public static Retrofit getRetrofitClient() {
        OkHttpClient client = new OkHttpClient().newBuilder().build();

        return new Retrofit.Builder()
                .baseUrl(BASE_URL_STRING)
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
                    .baseUrl(BASE_URL_STRING)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
