package com.torbevex.ui

/**
 * The statements screen, opened from the profile with the contact-us page's URL
 * ("contact_us_url"); its views and calls come with the statements issue.
 */
class StatementActivity : SecureBaseActivity()
