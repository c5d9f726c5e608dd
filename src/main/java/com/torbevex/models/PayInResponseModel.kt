package com.torbevex.models

/**
 * A repayment order.
 */
class PayInResponseModel
