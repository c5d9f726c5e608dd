package com.torbevex.models

class ConfirmAadharOTPRequest
