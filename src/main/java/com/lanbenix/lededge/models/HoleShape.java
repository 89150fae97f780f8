package com.lanbenix.lededge.models;

/** The camera-hole outline the light goes round; the value is what hole_sharp stores. */
public enum HoleShape {
    NO_SHAPE("no_shape"),
    CIRCLE("circle"),
    ROUND("round");

    private final String value;

    HoleShape(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
