package com.torbevex.models

/**
 * The answer to an email check.
 */
class EmailValidationResponse
