package com.selvitia.camera.amba;

/**
 * The camera's device info, from the reply to command 11.
 */
public class AmbaDevModel {

    public String model;
    public String fwVersion;
    /**
     * True when the reply's "chip" field names an A12 chip ("A12", "A12S", ...).
     */
    public boolean isAmba12;

    @Override
    public String toString() {
        return "AmbaDevModel{model=" + model + ", fwVersion=" + fwVersion + ", isAmba12=" + isAmba12 + "}";
    }
}
