package com.torbevex.models

class EmailValidationResponse
