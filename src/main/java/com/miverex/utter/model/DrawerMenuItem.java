/*
 * An immutable navigation-drawer entry: an icon resource id and its title.
 */
package com.miverex.utter.model;

public class DrawerMenuItem {
    public final int iconRes;
    public final String title;

    public DrawerMenuItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }
}
