package com.torbevex.models

class DynamicContentResponse
