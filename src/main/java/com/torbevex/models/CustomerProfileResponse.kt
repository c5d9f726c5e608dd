package com.torbevex.models

class CustomerProfileResponse
