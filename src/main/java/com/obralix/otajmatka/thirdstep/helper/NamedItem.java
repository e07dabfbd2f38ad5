/*
 * Holds one display name, matched and shown by the filtering adapter.
 */
package com.obralix.otajmatka.thirdstep.helper;

public class NamedItem {
    private String name;

    public NamedItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
