package com.alreza.device.model;

/** A device's phone book as three comma-separated lists of the same length: numbers, names and pictures. */
public interface DevicePhoneGroupModel {
    String getPhoneStr();

    String getNameStr();

    String getImageStr();
}
