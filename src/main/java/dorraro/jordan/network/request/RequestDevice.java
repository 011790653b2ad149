/*
 * Sends the push token to INetwork.registerDevice with the member's token and this device's
 * ANDROID_ID; the reply is parsed into ResponseDevice, which adds nothing to BaseResponse.
 */
package dorraro.jordan.network.request;

import android.content.Context;
import android.provider.Settings;

import dorraro.jordan.model.User;
import dorraro.jordan.network.response.BaseResponse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.reactivex.Observable;

/**
 * Registers this device's push token for the member, with the device's id.
 */
public class RequestDevice extends Request {

    /**
     * Only builds the call; the request goes out when the returned Observable is subscribed.
     */
    public Observable<ResponseDevice> postRefreshToken(Context context, User user, String pushToken) {
        // Read anew on each call and passed as the device id.
        String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return getINetwork(context).registerDevice(user.getToken(), pushToken, udid);
    }

    /**
     * Unknown fields are ignored, so extra fields in the reply don't break parsing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class ResponseDevice extends BaseResponse {
    }
}
