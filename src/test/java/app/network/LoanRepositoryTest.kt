package app.network

import com.torbevex.models.CustomerStateResponse
import com.torbevex.models.MobileNumberRequest
import com.torbevex.models.SubmitOTPRequest
import com.torbevex.models.UpdateLocationUpdateRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.backend.Backend
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class LoanRepositoryTest {
    private val backend = Backend.start(0)

    @After
    fun stop() {
        backend.stop()
        System.clearProperty(NetworkModule.BASE_URL_PROPERTY)
    }

    private fun repository(baseUrl: String): LoanRepository {
        // Set before the Retrofit instance is built, which is how each repository is aimed at
        // baseUrl.
        System.setProperty(NetworkModule.BASE_URL_PROPERTY, baseUrl)
        val retrofit = NetworkModule.retrofit(RuntimeEnvironment.getApplication(), NetworkModule.okHttpClient())
        return NetworkModule.loanRepository(NetworkModule.customerApi(retrofit), NetworkModule.appVersionApi(retrofit))
    }

    /**
     * The cast fails the test when the call did not succeed; the result is the workflow's module
     * name.
     */
    private fun step(result: ApiResponse<CustomerStateResponse>) =
        (result as SuccessResult).data.response?.data?.module?.name

    @Test
    fun signInAndStepsGiveSuccessResultsAndHttpErrorsGiveMessageAndCode() = runBlocking {
        val repository = repository(backend.baseUrl())
        assertEquals(false, (repository.getAppVersion() as SuccessResult).data.serverDown)
        // The cast alone is the assertion: a failed call throws ClassCastException.
        repository.initiateOtp(MobileNumberRequest("9876543210", "+91")) as SuccessResult

        // A wrong code gives the server's message with status 400.
        val wrong = repository.submitOtp(SubmitOTPRequest("9876543210", "wrong")) as ErrorResult
        assertEquals("Incorrect OTP" to 400, wrong.message to wrong.code)

        val otp = backend.code("login:9876543210")
        val token = (repository.submitOtp(SubmitOTPRequest("9876543210", otp)) as SuccessResult).headers?.get("xcc-auth")
        assertFalse(token.isNullOrEmpty())
        // A new customer starts at initial-app-permission; sending a location moves the workflow
        // to create-customer-application.
        assertEquals("initial-app-permission", step(repository.getCustomerState(token)))
        assertEquals("create-customer-application",
            step(repository.initialAppPermission(token, UpdateLocationUpdateRequest(12.9, 77.6))))

        // Asking for a step the workflow has not reached gives 409.
        val outOfTurn = repository.confirmVkycRedirect(token, true) as ErrorResult
        assertEquals(409, outOfTurn.code)
        val unknown = repository.getCustomerState("no-such-token") as ErrorResult
        assertEquals("Your session has expired. Please sign in again." to 401, unknown.message to unknown.code)
    }

    @Test
    fun unreadableBodyAndNoConnectionGiveErrorsWithoutCode() = runBlocking {
        // The stand-in answers an HTML page under pages/, not the JSON the call expects.
        val unreadable = repository(backend.baseUrl() + "pages/").getCustomerState("t") as ErrorResult
        assertEquals("The server's answer could not be read", unreadable.message)
        assertNull(unreadable.code)

        // use closes the socket right after the system picks a port, so nothing listens there and
        // the connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        val offline = repository("http://127.0.0.1:$closedPort/").getLoanRepaymentDetails("t") as ErrorResult
        assertEquals("No internet connection" to null, offline.message to offline.code)
    }
}
