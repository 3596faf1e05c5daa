package com.quametor.entity;

import java.util.List;

/**
 * Adds a list of Listitem entries to AdType; the list starts null.
 */
public class Pictorial extends AdType {
    public List<Listitem> piclist;
}
