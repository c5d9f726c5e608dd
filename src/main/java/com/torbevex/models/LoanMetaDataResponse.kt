package com.torbevex.models

/**
 * Choices of the personal details form.
 */
class LoanMetaDataResponse
