package com.torbevex.models

class AppUpdate
