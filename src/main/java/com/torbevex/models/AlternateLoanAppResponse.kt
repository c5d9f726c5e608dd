package com.torbevex.models

class AlternateLoanAppResponse
