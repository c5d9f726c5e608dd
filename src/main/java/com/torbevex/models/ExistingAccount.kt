package com.torbevex.models

class ExistingAccount
