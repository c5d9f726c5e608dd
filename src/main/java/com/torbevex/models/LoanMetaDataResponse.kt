package com.torbevex.models

class LoanMetaDataResponse
