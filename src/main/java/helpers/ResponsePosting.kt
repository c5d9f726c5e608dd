package helpers

import androidx.lifecycle.MutableLiveData
import com.torbevex.utils.ResultWrapper

/**
 * Hands a call's result to its stream wrapped for one delivery.
 */
fun postResponse(response: Any?, target: MutableLiveData<in ResultWrapper<Any?>>) {
    // Uses setValue, so this must run on the main thread.
    target.value = ResultWrapper(response)
}
