package com.quametor.entity;

import java.io.Serializable;

/**
 * Empty base type that makes every subclass Java-serializable.
 */
public class Entity implements Serializable {
}
