package com.torbevex.models

class UpdatePANRequest
