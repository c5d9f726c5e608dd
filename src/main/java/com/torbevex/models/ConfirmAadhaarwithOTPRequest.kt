package com.torbevex.models

class ConfirmAadhaarwithOTPRequest
