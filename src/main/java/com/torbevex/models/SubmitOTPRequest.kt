package com.torbevex.models

class SubmitOTPRequest
