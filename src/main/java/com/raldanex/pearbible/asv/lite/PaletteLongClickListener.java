/*
 * Long-press handler for one palette swatch. It opens a ColorPickerDialog seeded with the slot's
 * current user colour and passes itself to PaletteColorListener, which reads colorIndex and
 * colorView back from it to save and repaint. Returning true consumes the long press, so the click
 * listener does not also fire.
 */
package com.raldanex.pearbible.asv.lite;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.core.AppPrefs;

class PaletteLongClickListener implements View.OnLongClickListener {

    final Context context;
    final int colorIndex;
    final ImageView colorView;

    PaletteLongClickListener (Context context, int colorIndex, ImageView colorView) {
        this.context = context;
        this.colorIndex =colorIndex;
        this.colorView = colorView;
    }

    @Override
    public boolean onLongClick(View v) {
        final Dialog colorPickerDialog = new ColorPickerDialog (this.context, AppPrefs.userColors[this.colorIndex], new PaletteColorListener(this));
        colorPickerDialog.setTitle(main.appContext.getResources().getString(R.string.app_item_pick_color));
        colorPickerDialog.show();
        return true;
    }

} // PaletteLongClickListener
