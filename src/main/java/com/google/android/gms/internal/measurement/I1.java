/*
 * Stores a KeyedStore built with argument 2 into K1_2.a unless K1_2.a already holds a value, and
 * exposes whichever instance K1_2.a then holds through the static field a.
 */
package com.google.android.gms.internal.measurement;

import android.net.Uri;

import app.background.tasks.KeyedStore;

public abstract class I1 {
    public static final KeyedStore a;

    static {
        // reading J1_2.a makes sure J1_2 is initialized first
        Uri uri = J1_2.a;
        // The null check, the store and the read of K1_2.a all run under the K1_2 class monitor,
        // so other code locking that monitor sees them as one step.
        synchronized (K1_2.class) {
            if (K1_2.a == null) {
                final KeyedStore keyedStore = new KeyedStore(2);
                synchronized (K1_2.class) {
                    if (K1_2.a != null) {
                        throw new IllegalStateException("init() already called");
                    }
                    K1_2.a = keyedStore;
                }
            }
            a = K1_2.a;
        }
    }
}
