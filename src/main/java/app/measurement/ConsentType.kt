package app.measurement

/** The kinds of consent measurement keeps. */
enum class ConsentType {
    /**
     * Declaration order fixes ordinal() and values(), so reordering changes anything keyed by
     * them.
     */
    AD_STORAGE,
    ANALYTICS_STORAGE,
    AD_USER_DATA,
    AD_PERSONALIZATION,
}
