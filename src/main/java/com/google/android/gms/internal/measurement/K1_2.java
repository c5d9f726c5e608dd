package com.google.android.gms.internal.measurement;

import app.background.tasks.KeyedStore;

/**
 * Holds the flag store once it is initialized.
 */
public final class K1_2 {
    /**
     * Null until set; readers must check before use.
     */
    public static KeyedStore a;
}
