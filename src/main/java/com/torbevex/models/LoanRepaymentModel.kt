package com.torbevex.models

class LoanRepaymentModel
