package com.torbevex.models

/**
 * The answer to a sign-in; the token comes in the xcc-auth header.
 */
class SubmitOTPResponse
