package com.quametor.entity;

/**
 * Groups four strings that all stay null until assigned.
 */
public class webinfo extends Entity {
    public String mark;
    public String sname;
    public String userid;
    public String username;
}
