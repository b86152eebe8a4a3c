package com.pelnotra.adincent.entity;

/**
 * Reply with no data: only the code and message.
 */
public class EmptyEntity {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
