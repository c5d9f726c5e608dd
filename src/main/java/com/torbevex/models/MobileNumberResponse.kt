package com.torbevex.models

class MobileNumberResponse
