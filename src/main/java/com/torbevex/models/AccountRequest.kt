package com.torbevex.models

class AccountRequest
