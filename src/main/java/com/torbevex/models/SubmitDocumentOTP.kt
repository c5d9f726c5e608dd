package com.torbevex.models

class SubmitDocumentOTP
