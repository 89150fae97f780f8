package com.lanbenix.lededge.models;

/** The top-centre cut-out (U or V) the light goes round; the value is what infinity_sharp stores. */
public enum InfinityShape {
    NO_INFINITY("no_infinity"),
    INFINITY_U("infinity_u"),
    INFINITY_V("infinity_v");

    private final String value;

    InfinityShape(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
