package com.quametor.entity;

import android.graphics.drawable.Drawable;

/**
 * Pairs a drawable with a URL string; both fields start null.
 */
public class DataTransport extends Entity {
    public Drawable bit;
    public String url;
}
