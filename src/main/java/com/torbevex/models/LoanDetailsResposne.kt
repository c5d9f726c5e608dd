package com.torbevex.models

class LoanDetailsResposne
