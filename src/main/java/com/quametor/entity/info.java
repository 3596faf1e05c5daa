package com.quametor.entity;

/**
 * Pairs a code string with a message string, both null until assigned.
 */
public class info extends Entity {
    public String code;
    public String msg;
}
