package com.quametor.entity;

/**
 * Holds two integer counters and two strings; the integers start at zero and the strings null.
 */
public class downloadts extends Entity {
    public int count;
    public int length;
    public String text1;
    public String text2;
}
