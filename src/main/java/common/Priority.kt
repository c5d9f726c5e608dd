package common

/** How a screen ranks itself to its base activity (SecureBaseActivity.getPriority). */
enum class Priority { DEFAULT, LOW }
