package com.torbevex.models

/**
 * Other lenders' apps offered after a rejection.
 */
class AlternateLoanAppResponse
