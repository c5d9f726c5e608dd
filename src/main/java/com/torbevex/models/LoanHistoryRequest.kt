package com.torbevex.models

class LoanHistoryRequest
