package com.torbevex.models

class FullRequest
