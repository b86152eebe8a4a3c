package com.pelnotra.adincent.entity;

/**
 * Reply whose data the caller does not read.
 */
public class EmptyEntity {
}
