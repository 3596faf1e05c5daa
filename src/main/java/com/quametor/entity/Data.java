/*
 * Plain mutable holder for one loaded result; code reads and writes its public fields directly.
 */
package com.quametor.entity;

import java.util.ArrayList;
import java.util.List;

public class Data extends Entity {
    public String date;
    public Object obj;
    public Object obj1;
    public int type;
    /**
     * Starts as an empty list, not null.
     */
    public List list = new ArrayList();
    public int loadmorestate = 1;
    public int headtype = -1;
}
