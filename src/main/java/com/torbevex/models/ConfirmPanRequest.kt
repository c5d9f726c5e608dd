package com.torbevex.models

class ConfirmPanRequest
