package com.torbevex.models

class FaceMatchScoreResponse
