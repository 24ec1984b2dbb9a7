/*
 * Lets the user pick a colour on three integer bars and reports the outcome through one callback.
 * The constructor splits the initial colour into hue, saturation and value and scales them to the
 * bar ranges. Each bar change rebuilds the colour from the three progress values to repaint the
 * preview. A button dismisses, then calls the listener; a cancel sends null through the cancel
 * listener.
 */
package com.raldanex.pearbible.asv.lite;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Colour picker for one palette slot, built in code: a preview strip over hue, saturation and
 * value bars, with OK, Default and Cancel. The listener gets the colour, -1 for Default (the slot's
 * preset), or null when the dialog is cancelled.
 */
class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    public interface ColorPickListener {
        /**
         * Integer rather than int so that null can stand for cancelled.
         */
        void onColorPicked(Integer color);
    }

    final ColorPickListener listener;
    final View preview;
    /**
     * Hue, saturation and value bars in that order; getColor reads them by index.
     */
    final SeekBar[] bars = new SeekBar[3];

    ColorPickerDialog(Context context, int initialColor, ColorPickListener pickListener) {
        super(context);
        listener = pickListener;
        float[] hsv = new float[3];
        // Alpha is not carried into HSV, so a translucent initial colour comes back opaque.
        Color.colorToHSV(initialColor, hsv);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));

        // Hue in degrees, saturation and value in percent.
        int[] max = {360, 100, 100};
        // Example: hsv {210.4, 0.503, 0.8} starts the bars at 210, 50 and 80, so pressing OK
        // without moving a bar may return a colour slightly off the initial one.
        int[] start = {Math.round(hsv[0]), Math.round(hsv[1] * 100), Math.round(hsv[2] * 100)};
        for (int i = 0; i < 3; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(max[i]);
            bars[i].setProgress(start[i]);
            // Attached after setProgress, since a callback inside this loop would make getColor
            // read bars not yet created.
            bars[i].setOnSeekBarChangeListener(this);
            layout.addView(bars[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        addButton(buttons, R.string.app_item_cancel, null);
        addButton(buttons, R.string.app_item_default, -1);
        addButton(buttons, R.string.app_item_ok, 0);
        layout.addView(buttons);

        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onColorPicked(null);
            }
        });
        preview.setBackgroundColor(getColor());
    }

    /**
     * Adds a button answering with result: null (cancel), -1 (default) or 0 for the current colour.
     */
    private void addButton(LinearLayout buttons, int textId, final Integer result) {
        Button button = new Button(getContext());
        button.setText(textId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing does not fire the cancel listener, so a click reports once.
                dismiss();
                listener.onColorPicked(result == null || result == -1 ? result : Integer.valueOf(getColor()));
            }
        });
        // Width 0 with weight 1 splits the row equally among the buttons.
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    int getColor() {
        // Example: bars 120, 100 and 100 give opaque pure green, 0xFF00FF00.
        return Color.HSVToColor(new float[]{bars[0].getProgress(), bars[1].getProgress() / 100f, bars[2].getProgress() / 100f});
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        preview.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        preview.setBackgroundColor(getColor());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        preview.setBackgroundColor(getColor());
    }
}
