package com.torbevex.models

class PayInResponseModel
