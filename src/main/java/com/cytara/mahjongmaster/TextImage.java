/*
 * Renders a string as white, anti-aliased text into an ARGB_8888 bitmap and returns its pixels,
 * width and height as an ImageInfo. In multi-line mode breakText decides how many characters fit
 * nMaxWidth, and the align type then chooses between wrapping, cutting or adding an ellipsis. Each
 * resulting line is measured with getTextBounds to size the bitmap. The lines are then drawn 2 px
 * from the left edge with 4 px between them, and the pixels are copied out row by row.
 */
package com.cytara.mahjongmaster;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Iterator;

public class TextImage {
	public static ImageInfo createImage(String strString, int nTextSize, String strTypefaceName, int bMultiLine, int nAlignType, int nMaxWidth, int nMaxLine) {
		Paint paint = new Paint();
		paint.setTextSize(nTextSize);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT);

		Rect bound = new Rect();
		int nWidth, nHeight = 0;
		ArrayList<String> StringList = new ArrayList<String>();
		Bitmap bitmap;

		// If the text overflows, 0 and 1 split it into two lines (the second is not wrapped
		// again), 2 cuts it, 3 swaps the first character for a leading "...", and 4 and 5 swap the
		// last fitting character for a trailing "...". For 15 characters of which 10 fit, type 4
		// gives the first 9 plus "...".
		if(bMultiLine == 1) {
			int nStringLength = strString.length();
			int nBreakTextCount = paint.breakText(strString, true, nMaxWidth, null);

			if(nStringLength > nBreakTextCount) {
				if((nAlignType == 0) || (nAlignType == 1)) {
					StringList.add(strString.substring(0, nBreakTextCount));
					StringList.add(strString.substring(nBreakTextCount));
				} else if(nAlignType == 2) {
					StringList.add(strString.substring(0, nBreakTextCount));	
				} else if(nAlignType == 3) {
					StringList.add("...".concat(strString.substring(1, nBreakTextCount)));
				} else if((nAlignType == 4) || (nAlignType == 5)) {
					StringList.add(strString.substring(0, nBreakTextCount - 1).concat("..."));
				} else {
					StringList.add(strString);
				}
			} else {
				StringList.add(strString);
			}

			nWidth = 0;

			Iterator<String> i = StringList.iterator();
			while(i.hasNext()) {
				String strLine = i.next();

				paint.getTextBounds(strLine, 0, strLine.length(), bound);
				// Height adds each line's bound height plus a 4 px gap; width is the widest line,
				// capped at nMaxWidth.
				nHeight += bound.height() + 4;
				if(bound.width() > nWidth) {
					nWidth = bound.width();
					if(nWidth > nMaxWidth) nWidth = nMaxWidth;
				}
			}

			// The extra 4 px of width leaves a 2 px margin on each side of text drawn at x = 2.
			bitmap = Bitmap.createBitmap(nWidth + 4, nHeight, Config.ARGB_8888);
		} else {
			StringList.add(strString);

			paint.getTextBounds(strString, 0, strString.length(), bound);
			// Single-line height comes from nTextSize rather than the measured bounds, plus 4 px.
			nWidth = bound.width(); nHeight = nTextSize;
			bitmap = Bitmap.createBitmap(nWidth + 4, nHeight + 4, Config.ARGB_8888);
		}

		// nHeight is reused as the vertical cursor while drawing.
		nHeight = 0;

		Canvas canvas = new Canvas(bitmap);

		Iterator<String> i = StringList.iterator();
		while(i.hasNext()) {
			String strLine = i.next();
			paint.getTextBounds(strLine, 0, strLine.length(), bound);
			// The y argument is the baseline, placed one measured line height below the cursor.
			canvas.drawText(strLine, 2, nHeight + bound.height(), paint);
			nHeight += bound.height() + 4;
		}		

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// getPixels fills the array row-major with stride w, so a 100 by 20 bitmap yields 2000
		// ARGB ints.
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
				
		return new ImageInfo(w, h, pix);
	}
}
