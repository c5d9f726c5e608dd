package com.torbevex.models

class GetCKYCOTPResponse
