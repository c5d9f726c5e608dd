package com.torbevex.models

/**
 * The answer to an OTP request.
 */
class MobileNumberResponse
