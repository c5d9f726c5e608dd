/*
 * Declares one Retrofit endpoint, a GET of the app update record that sends no auth token, in
 * Kotlin suspend form.
 */
package app.network;

import com.torbevex.models.AppUpdate;

import retrofit2.Response;
import retrofit2.http.GET;

public interface AppVersionApi {

    @GET("auth/app-version")
    Object getAppVersion(kotlin.coroutines.Continuation<? super Response<AppUpdate>> continuation);
}
