package app.measurement

/** Where a consent setting came from; [code] is its one-character form. */
enum class ConsentSource(@JvmField val code: Char) {
    /**
     * The codes skip 1, 2 and 6; each code belongs to at most one entry.
     */
    UNSET('0'),
    MANIFEST('3'),
    INITIALIZATION('4'),
    API('5'),
    TCF('7'),
}
