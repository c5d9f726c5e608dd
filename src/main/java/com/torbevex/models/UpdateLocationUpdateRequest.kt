package com.torbevex.models

class UpdateLocationUpdateRequest
