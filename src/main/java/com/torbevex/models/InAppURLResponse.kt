package com.torbevex.models

class InAppURLResponse
