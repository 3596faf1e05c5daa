package com.quametor.entity;

/**
 * Text fields start as empty strings. n_mark identifies the item in the local tables; getMark()
 * derives it from nid, so one event has one mark in every list.
 */
public class Items extends AdType {
    public String title = "";
    public String other = "";
    public String other1 = "";
    public String other2 = "";
    public String other3 = "";
    public String des = "";
    public String nid = "";
    public String icon = "";
    public String u_date = "";
    public String n_mark = "";
    public String show_type = "";

    public void getMark() {
        n_mark = nid;
    }
}
