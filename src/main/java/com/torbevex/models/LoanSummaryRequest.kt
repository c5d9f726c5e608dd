package com.torbevex.models

class LoanSummaryRequest
