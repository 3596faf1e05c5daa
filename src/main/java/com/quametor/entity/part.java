package com.quametor.entity;

/**
 * Describes one part by id, index, name and several other string attributes.
 */
public class part extends Entity {
    public Integer c_id;
    public String part_choise;
    public Integer part_index;
    public String part_name;
    public String part_sa;
    public String part_type;
    public String part_updatetime;

    /**
     * Returns part_name alone, which is null if it was never set.
     */
    public String toString() {
        return this.part_name;
    }
}
