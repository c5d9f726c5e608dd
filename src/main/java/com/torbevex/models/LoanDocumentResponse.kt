package com.torbevex.models

class LoanDocumentResponse
