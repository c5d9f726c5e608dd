package com.torbevex.models

class BankResponse
