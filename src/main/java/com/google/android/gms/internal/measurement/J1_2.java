/*
 * Built once at class load; Uri.encode escapes the package name that becomes the URI's path
 * segment.
 */
package com.google.android.gms.internal.measurement;

import android.net.Uri;

/**
 * The measurement flags' content URI.
 */
public final class J1_2 {
    public static final Uri a = Uri.parse("content://com.google.android.gms.phenotype/" + Uri.encode("com.google.android.gms.measurement"));
}
