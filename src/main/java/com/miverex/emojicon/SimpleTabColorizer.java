/*
 * Cycles through the stored colors by position, so position 5 with three colors returns colors[2].
 */
package com.miverex.emojicon;

class SimpleTabColorizer implements TabColorizer {

    private int[] colors;

    @Override
    public final int getIndicatorColor(int position) {
        return colors[position % colors.length];
    }

    void setColors(int... colors) {
        this.colors = colors;
    }

}
