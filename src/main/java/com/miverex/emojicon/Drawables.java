/*
 * Integer resource identifiers for drawables, kept as compile-time constants so code can name
 * images without lookups.
 */
package com.miverex.emojicon;

public final class Drawables {
    public static final int ic_emoji_backspace_light = 2130837574;
    public static final int ic_emoji_nature_light = 2130837575;
    public static final int ic_emoji_objects_light = 2130837576;
    public static final int ic_emoji_people_light = 2130837577;
    public static final int ic_emoji_places_light = 2130837578;
    public static final int ic_emoji_recent_light = 2130837579;
    public static final int ic_emoji_stickers_light = 2130837580;
    public static final int ic_emoji_symbols_light = 2130837581;
    /**
     * Each ic_smiles icon comes as a pair, a plain identifier and one ending in _active.
     */
    public static final int ic_smiles_backspace = 2130837582;
    public static final int ic_smiles_backspace_active = 2130837583;
    public static final int ic_smiles_bell = 2130837584;
    public static final int ic_smiles_bell_active = 2130837585;
    public static final int ic_smiles_car = 2130837586;
    public static final int ic_smiles_car_active = 2130837587;
    public static final int ic_smiles_flower = 2130837588;
    public static final int ic_smiles_flower_active = 2130837589;
    public static final int ic_smiles_grid = 2130837590;
    public static final int ic_smiles_grid_active = 2130837591;
    public static final int ic_smiles_recent = 2130837592;
    public static final int ic_smiles_recent_active = 2130837593;
    public static final int ic_smiles_smile = 2130837594;
    public static final int ic_smiles_smile_active = 2130837595;
    public static final int ic_smiles_sticker = 2130837596;
    public static final int ic_smiles_sticker_active = 2130837597;
    public static final int item_click_transparent = 2130837598;
    /**
     * These five are the sprite sheets EmojiDrawable chooses between: emoji numbers below 300 use
     * people, then nature, objects and places for each following block of 300, and anything from
     * 1200 up uses symbols. EmojiDrawable cuts each sheet into 50-pixel cells, eight per row.
     */
    public static final int nature = 2130837602;
    public static final int objects = 2130837603;
    public static final int people = 2130837604;
    public static final int places = 2130837607;
    public static final int symbols = 2130837611;
}
