package com.quametor.entity;

import java.io.Serializable;

/**
 * Holds one share_image string, null until assigned; serializable through Entity as well.
 */
public class ShareURL extends Entity implements Serializable {
    public String share_image;
}
