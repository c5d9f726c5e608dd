package com.torbevex.models

class FaceMatchScoreRequest
