package app.kyc.flow

internal class DeferredAction(
    private val id: Int,
    private val owner: Any?,
    private val payload: Any?
) : Function0<Any?> {
    override fun invoke(): Any {
        return if (id == 0) {
            val self = owner as OkycInitFragment
            // With no error id the message is dropped, and Unit is still returned.
            self.authToken?.let { authToken -> self.viewModel.updateErrorMessage(authToken, payload as String) }
            Unit
        } else {
            /* Left out: kind 1 is kotlinx.serialization's own (the alternative names of a
             descriptor's elements), which is not among the libraries; nothing in the app makes it.
            // Maps every alternative element name (lowercased for case-insensitive enums) to its index.
            val names = LinkedHashMap<String, Int>()
            val json = payload as q6.b_2
            val descriptor = owner as n6.d_2
            // Lowercasing applies only when the configuration flag is set and the descriptor is of
            // the matching kind.
            val useLowercaseEnums = json.a.m && descriptor.c() == n6.e.f
            r6.h_2.i(descriptor, json)
            for (index in 0 until descriptor.d()) {
                // Only a single annotation of this type contributes alternative names; none or
                // several contribute nothing.
                descriptor.h(index).filterIsInstance<q6.e>().singleOrNull()?.names?.forEach { name ->
                    r6.h_2.b(names, descriptor, if (useLowercaseEnums) name.lowercase() else name, index)
                }
                val nameToPut = if (useLowercaseEnums) descriptor.e(index).lowercase() else null
                nameToPut?.let { r6.h_2.b(names, descriptor, it, index) }
            }
            // An empty result is returned as a shared empty map rather than the allocated
            // LinkedHashMap.
            if (names.isEmpty()) emptyMap<String, Int>() else names
            */
            Unit
        }
    }
}