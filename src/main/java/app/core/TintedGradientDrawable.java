/*
 * Remembers the last ARGB value passed to setColor so getSolidColor can return it, and returns 0
 * before any setColor call.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;

public class TintedGradientDrawable extends GradientDrawable {

	private int color;
	
	public int getSolidColor() {
		return color;
	}

	@Override
	public void setColor(int argb) {
		super.setColor(argb);
		this.color = argb;
	}
}
