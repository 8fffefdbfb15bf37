/*
 * Static helpers that put one fixed placeholder drawable for icons, and another for images, into
 * an ImageView.
 */
package com.cydelor.ad;

import android.widget.ImageView;

import com.cydelor.R;

public class AdPlaceholders {

	private static int iconRes = R.drawable.icon;
	private static int imageRes = R.drawable.image;

	public static void setPlaceholderImage(ImageView imageView) {
		imageView.setImageResource(imageRes);
	}

	public static void setPlaceholderIcon(ImageView imageView) {
		imageView.setImageResource(iconRes);
	}
}
