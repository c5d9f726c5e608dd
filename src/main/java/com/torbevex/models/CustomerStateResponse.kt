package com.torbevex.models

class CustomerStateResponse
