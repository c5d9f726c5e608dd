package com.torbevex.models

class SelfieScoreRequest
