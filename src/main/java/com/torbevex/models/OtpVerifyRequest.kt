package com.torbevex.models

class OtpVerifyRequest
