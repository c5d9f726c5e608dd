package com.torbevex.models

class MobileNumberRequest
