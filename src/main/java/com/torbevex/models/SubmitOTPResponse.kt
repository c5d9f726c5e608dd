package com.torbevex.models

class SubmitOTPResponse
