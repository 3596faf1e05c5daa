package com.quametor.entity;

/**
 * Extends Items; strings start empty, sugfrom starts at zero, and share_image starts null.
 */
public class Listitem extends Items {
    public String list_type = "";
    public Integer sugfrom = 0;
    public String author = "";
    public String share_image;
}
