/*
 * Keeps one Retrofit-built INetwork for the whole process in static fields and rebuilds it
 * whenever the stored base URL differs from the one it was built with. Subclasses call getINetwork
 * for each request.
 */
package dorraro.jordan.network.request;

import android.content.Context;

import dorraro.jordan.network.INetwork;
import dorraro.jordan.util.PrefsDataStore;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Base of the request wrappers: hands out the Retrofit client of the library's API. The API's
 * base URL is a setting, stored under PREF_API_BASE_URL.
 */
public class Request {

    public static final String PREF_API_BASE_URL = "api_base_url";
    public static final String DEFAULT_API_BASE_URL = "https://audio-library.example/api/";

    private static INetwork network;
    private static String networkBaseUrl;

    /**
     * Synchronized so network and networkBaseUrl are read and replaced together; Retrofit rejects
     * a base URL not ending in "/", so a stored setting must keep that slash.
     */
    protected static synchronized INetwork getINetwork(Context context) {
        String baseUrl = PrefsDataStore.getInstance(context).getString(PREF_API_BASE_URL, DEFAULT_API_BASE_URL);
        if (network == null || !baseUrl.equals(networkBaseUrl)) {
            // The Jackson converter parses bodies and the RxJava2 adapter lets INetwork methods
            // return Observables.
            network = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(JacksonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(INetwork.class);
            networkBaseUrl = baseUrl;
        }
        return network;
    }
}
