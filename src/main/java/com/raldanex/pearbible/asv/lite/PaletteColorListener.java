package com.raldanex.pearbible.asv.lite;

class PaletteColorListener implements ColorPickerDialog.ColorPickListener {
    @Override
    public void onColorPicked (Integer color) {
        // A null colour changes nothing. A colour of -1 restores the preset for this slot.
        if (color != null) {
            if (color == -1) {
                Settings.AppPrefs.userColors[outer.colorIndex] = Settings.AppPrefs.presetColors[outer.colorIndex];
            } else {
                Settings.AppPrefs.userColors[outer.colorIndex] = color;
            }
            outer.colorView.setBackgroundColor(Settings.AppPrefs.userColors[outer.colorIndex]);
        }
    }

    final PaletteLongClickListener outer;

    PaletteColorListener(PaletteLongClickListener outer) {
        this.outer = outer;
    }
}
