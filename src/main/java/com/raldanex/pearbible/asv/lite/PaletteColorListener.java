/*
 * Receives the colour chosen in the picker opened by PaletteLongClickListener and stores it in
 * that palette slot. A value of -1 restores the slot's preset colour and null changes nothing;
 * otherwise the swatch is repainted.
 */
package com.raldanex.pearbible.asv.lite;

import app.core.AppPrefs;

class PaletteColorListener implements ColorPickerDialog.ColorPickListener {
    @Override
    public void onColorPicked (Integer color) {
        if (color != null) {
            if (color == -1) {
                AppPrefs.userColors[outer.colorIndex] = AppPrefs.presetColors[outer.colorIndex];
            } else {
                AppPrefs.userColors[outer.colorIndex] = color;
            }
            outer.colorView.setBackgroundColor(AppPrefs.userColors[outer.colorIndex]);
        }
    }

    final PaletteLongClickListener outer;

    PaletteColorListener(PaletteLongClickListener outer) {
        this.outer = outer;
    }
}
