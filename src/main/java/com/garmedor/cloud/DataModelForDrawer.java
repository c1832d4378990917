/*
 * Pairs an int icon value with a display name in public fields.
 */
package com.garmedor.cloud;

public class DataModelForDrawer {

    public String name;
    public int icon;

    public DataModelForDrawer(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

}
