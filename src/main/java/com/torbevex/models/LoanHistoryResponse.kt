package com.torbevex.models

class LoanHistoryResponse
