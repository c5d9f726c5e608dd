/*
 * Request body carrying a PAN; the field is mutable and starts as null.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

class UpdatePANRequest {
    @SerializedName("pan") var pan: String? = null
}
