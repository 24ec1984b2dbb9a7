/*
 * Builds the rows of a theme menu list. Each row shows the item's title and, optionally, a rounded
 * preview image looked up from the theme's value. It also shows a marker on some themes while ads
 * are enabled and on the selected row. The selected row gets a tinted background and a check icon.
 * Every other row stays transparent.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldanex.pearbible.asv.lite.AdController;
import com.raldanex.pearbible.asv.lite.AppUtils;
import com.raldanex.pearbible.asv.lite.R;
import com.raldanex.pearbible.asv.lite.main;

public class ThemeMenuAdapter extends ArrayAdapter
{
	private final Context context;
	private String[] items;
	private ListView listView;
	private int selectedPosition;
	private boolean showThemeIcons;

	int selectedColor;
	int normalColor;

	public ThemeMenuAdapter(
			Context context, String[] items, ListView listView, int selectedIndex, boolean showIcons)
	{
		super(context, R.layout.row_menu, items);
		this.context = context;
		this.items = items;
		this.listView = listView;
		this.selectedPosition = selectedIndex;
		this.showThemeIcons=showIcons;
		selectedColor=context.getResources().getColor(R.color.skyblue25Alfa);
		normalColor=context.getResources().getColor(R.color.transparent);
	}

	/**
	 * The two resource arrays are read as parallel lists: the name at index i maps to the value at
	 * the same index. The method returns null when no name matches. The loop bound comes from the
	 * values array, so the names array must be at least as long.
	 */
	String findThemeValue(String key)
	{
		Boolean found=false;
		int i=0;
		Resources res = context.getResources();
		String[] themeValues = res.getStringArray(R.array.fThemePrefsValues);
		String[] themeNames = res.getStringArray(R.array.fThemePrefsArray);
		for (i = 0; i < themeValues.length; i++)
		{
			if (key.equals(themeNames[i]))
			{
				found = true;
				break;
			}
		}
		if (found)
			return themeValues[i];
		else
			return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is not reused.
		View rowView = inflater.inflate(R.layout.row_menu, parent, false);
		TextView txtTitle = rowView.findViewById(R.id.name);
		ImageView iconView = rowView.findViewById(R.id.icon);
		ImageView iconCheckedView = rowView.findViewById(R.id.iconChecked);
		LinearLayout iconCheckedLayoutView = rowView.findViewById(R.id.iconCheckedLL);

		txtTitle.setText(items[position]);

		if (showThemeIcons)
		{
			String value = findThemeValue(items[position]);
			if (value != null)
			{
				// The preview drawable is found by the name made from the theme value plus "_x",
				// and it is passed to roundCorners with a value of 50.
				iconView.setImageBitmap(AppUtils.roundCorners(
						BitmapFactory.decodeResource(main.appContext.getResources(), main.appContext.getResources().getIdentifier("drawable/" + value +"_x", null, main.appContext.getPackageName())),
						50));

				// Six named linen and wool themes get the rewarded marker. This happens only while
				// ads are enabled and the rewarded-background flag is false.
				if (AdController.isAdsEnabled() && !AppPrefs.rewardedBackground)
				{
					if (value.equals("linen_01")
							|| value.equals("linen_02")
							|| value.equals("linen_03")
							|| value.equals("wool_01")
							|| value.equals("wool_02")
							|| value.equals("wool_03")
					)
					{
						iconCheckedLayoutView.setVisibility(View.VISIBLE);
						iconCheckedView.setImageDrawable(main.appContext.getResources().getDrawable(R.drawable.ic_rewarded_mono));
					}
				}
			}
		}
		else
			iconView.setVisibility(View.GONE);

		// This runs after the rewarded marker, so on the selected row the check icon replaces the
		// rewarded icon in the same view.
		if (selectedPosition == position)
		{
			rowView.setBackground(AppUtils.createDrawableButton(
					0,
					0,
					selectedColor,
					selectedColor,
					true, false));
			iconCheckedView.setImageDrawable(main.appContext.getResources().getDrawable(R.drawable.ic_action_accept));
			iconCheckedLayoutView.setVisibility(View.VISIBLE);
		}
		else
			rowView.setBackground(AppUtils.createDrawableButton(
					0,
					0,
					normalColor,
					normalColor,
					true, false));

		return rowView;
	}
}
