/*
 * Immutable drawer-menu row holding an id, a display name and a drawable resource id, all set once
 * in the constructor.
 */
package com.app.applocker.model;

/**
 * One row of the drawer menu. The id selects the action in MenuListAdapter (1 to 9).
 */
public class Menu {
    private int id;
    private String name;
    private int drawable;

    public Menu(int id, String name, int drawable) {
        this.id = id;
        this.name = name;
        this.drawable = drawable;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDrawable() {
        return drawable;
    }
}
