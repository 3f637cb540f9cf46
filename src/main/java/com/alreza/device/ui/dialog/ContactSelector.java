package com.alreza.device.ui.dialog;

import java.util.ArrayList;
import java.util.List;

/** The numbers picked from the phone's contacts, each with its contact's name. */
public class ContactSelector {

    /** Told about the contacts chosen. */
    public interface Callback {
    }

    private final List<String[]> contacts = new ArrayList<>();

    public void addContact(String phone, String name) {
        contacts.add(new String[]{phone, name});
    }
}
