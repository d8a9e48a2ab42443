package com.selvitia.camera.core;

import java.util.List;

/**
 * One camera setting: the command that sets it, its name to show, its current command value and
 * its options.
 */
public class SJCameraSettingItem {

    public String cmd;
    public String name;
    public String value;
    public List<Items> items;

    public static class Items {
        /**
         * Shown.
         */
        public String value;
        /**
         * Sent.
         */
        public String command;
    }

    /**
     * The option whose command is the given one, or null.
     */
    public Items findOption(String command) {
        if (items != null && command != null) {
            for (Items option : items) {
                if (command.equals(option.command)) {
                    return option;
                }
            }
        }
        return null;
    }
}
