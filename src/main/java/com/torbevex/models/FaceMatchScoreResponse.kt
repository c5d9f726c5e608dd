package com.torbevex.models

/**
 * The face-match score of a selfie.
 */
class FaceMatchScoreResponse
