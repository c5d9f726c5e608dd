package com.torbevex.models

class LoanDisbursalResponse
