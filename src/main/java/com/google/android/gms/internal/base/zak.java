/*
 * Drawable cache keyed by any object, built by passing 10 to SizeLimitedCache.
 */
package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import unnamed.SizeLimitedCache;

public final class zak extends SizeLimitedCache<Object, Drawable> {
    public zak() {
        super(10);
    }
}
