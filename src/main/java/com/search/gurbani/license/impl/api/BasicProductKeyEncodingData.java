package com.search.gurbani.license.impl.api;

/**
 * The three bytes that encode one section of a product key.
 */
public class BasicProductKeyEncodingData {

    private final byte a;
    private final byte b;
    private final byte c;

    /**
     * One instance per key section. The order given to the generator sets the section order.
     */
    public BasicProductKeyEncodingData(byte a, byte b, byte c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public byte getA() {
        return a;
    }

    public byte getB() {
        return b;
    }

    public byte getC() {
        return c;
    }
}
