package app.network

import android.content.Context
import com.torbevex.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the HTTP client, Retrofit and the repository; the DI graph's singleton providers call
 * these. The base URL is the string resource base_url, or the system property
 * "torbevex.base_url" when set (tests and runs point it at the backend stand-in that way).
 */
object NetworkModule {
    /**
     * Checked before the string resource, so a set property always wins over base_url.
     */
    const val BASE_URL_PROPERTY = "torbevex.base_url"

    /**
     * Connect and read each give up after 30 seconds, so a stalled backend fails the call rather
     * than hanging.
     */
    @JvmStatic
    fun okHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    @JvmStatic
    fun baseUrl(context: Context): String =
        System.getProperty(BASE_URL_PROPERTY) ?: context.getString(R.string.base_url)

    /**
     * Retrofit rejects a base URL whose path does not end in a slash, whichever source supplies
     * it.
     */
    @JvmStatic
    fun retrofit(context: Context, client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl(context))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    @JvmStatic
    fun customerApi(retrofit: Retrofit): CustomerApi = retrofit.create(CustomerApi::class.java)

    @JvmStatic
    fun appVersionApi(retrofit: Retrofit): AppVersionApi = retrofit.create(AppVersionApi::class.java)

    @JvmStatic
    fun loanRepository(customerApi: CustomerApi, appVersionApi: AppVersionApi): LoanRepository =
        LoanRepositoryImpl(customerApi, appVersionApi)
}
