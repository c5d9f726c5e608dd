package com.torbevex.models

class GetBankDetailsResponse
