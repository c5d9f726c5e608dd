package com.torbevex.models

class FetchAadharRequest
