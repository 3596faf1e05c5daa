package com.quametor.entity;

/**
 * A list row that may be drawn as the list head (ishead "true") or as an ad (isad "true"); sa names
 * the kind of ad or the list it came from. All three stay null until a caller assigns them.
 */
public class AdType extends Entity {
    public String ishead;
    public String isad;
    public String sa;
}
