package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class JustifiedTextView extends AppCompatTextView
{

	private float baselineY;
	private int viewWidth;

	public JustifiedTextView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	/* Input: line: Line to be justified; lineWidth: Line width
	 * 
	 * Returns: Nothing. Function draws the justified text onto canvas.
	 * 
	 * Description: This function finds the number of spaces in line and the 
	 * length of each space in order to distribute the extra space across the 
	 * words that make up the line.*/
	private void drawJustifiedLine(Canvas canvas, String line, float lineWidth)
	{

		String currentWord = "";
		int numSpaces = 0;

		// Loop to find number of spaces in line
		for (int i = 0; i < line.length() - 1; i++)
		{
			if (line.charAt(i) == ' ')
			{
				numSpaces++;
			}
		}
		float xPos = 0;

		// Case for standard line containing spaces
		if (numSpaces != 0)
		{
			// Find length of extra space to be added between words
			float spaceLength =
					(viewWidth - lineWidth) / numSpaces;

			// Width of single space
			float spaceWidth = Layout.getDesiredWidth(String.valueOf(' '),
					this.getPaint());
			float wordLength = 0;

			// Iterate through line characters
			for (int i = 0; i < line.length(); i++)
			{
				String character = String.valueOf(line.charAt(i));
				// If this is not a space
				if ((!character.equals(" "))
						&& (i != (line.length() - 1)))
				{
					// Add character to word
					currentWord += character;
				}
				else
				{
					if (i == (line.length() - 1)
							&& (!character.equals(" ")))
					{
						currentWord += character;
					}
					if (currentWord.length() > 0)
					{
						wordLength = Layout.getDesiredWidth(currentWord,
								this.getPaint());
						// Draw word on canvas
						canvas.drawText(currentWord, xPos, baselineY,
								this.getPaint());
						currentWord = "";
						xPos += wordLength;
					}
					xPos += spaceLength;
					xPos += spaceWidth;
				}
			}

			/* If there are no spaces, then insert (spaceCount - 1) spaces 
			 * between each character (ex. 'Word' becomes 'W o r d')*/
		}
		else
		{
			float spaceLength =
					(viewWidth - lineWidth) / (line.length() - 1);
			for (int i = 0; i < line.length(); i++)
			{
				String character = String.valueOf(line.charAt(i));
				float charWidth = Layout.getDesiredWidth(character, this.getPaint());
				canvas.drawText(character, xPos, baselineY, this.getPaint());
				xPos += charWidth;
				xPos += spaceLength;

			}
		}
	}

	private boolean needsJustify(String line, int i)
	{

		Layout layout = getLayout();

		// Justified lines are all lines except the following:
		if ((line.length() == 0)
				|| (layout.getLineCount() == 1)
				|| (i == layout.getLineCount() - 1)
				|| (line.charAt(line.length() - 1) == '\n'))
		{
			return false;
		}
		return true;
	}

	protected void onDraw(Canvas canvas)
	{
		TextPaint textPaint = this.getPaint();
		textPaint.setColor(this.getCurrentTextColor());
		textPaint.drawableState = this.getDrawableState();

		String text = this.getText().toString();
		Layout layout = getLayout();
		float lineSpacing =
				this.getMeasuredHeight() / layout.getLineCount();
		baselineY = lineSpacing - this.getTextSize() / 4;

		for (int i = 0; i < layout.getLineCount(); i++)
		{
			int lineStart = layout.getLineStart(i);
			int lineEnd = layout.getLineEnd(i);

			String line = text.substring(lineStart, lineEnd);
			float lineWidth = Layout.getDesiredWidth(line, this.getPaint());

			// If the line doesn't need to be justified, draw without justifying
			if (needsJustify(line, i) == false)
			{
				canvas.drawText(line, 0, baselineY, textPaint);
			}
			else
			{
				drawJustifiedLine(canvas, line, lineWidth);
			}
			baselineY = baselineY + lineSpacing;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		viewWidth = getMeasuredWidth();
	}

}
