/*
 * Reads an image's size from a URL suffix of the form _WxH and turns it into a height-to-width
 * ratio for sizing views.
 */
package com.lanroro.mobile.chinababy.util;

public class UrlUtil {

	/**
	 * For example, "a_640x480?v=1" gives wh "640x480" and a ratio of 480/640 = 0.75; a missing x
	 * or any parse failure keeps 0.5625.
	 */
	public static float getHWRatio(String url) {
		float ratio = (float) 9 / 16;//默认高宽比9:16
		String wh = null;
		try {
			if (url != null) {
				if (url.contains("?")) {
					wh = url.substring(url.lastIndexOf("_") + 1, url.lastIndexOf("?"));
				} else {
					wh = url.substring(url.lastIndexOf("_") + 1, url.length());
				}
				if (wh.contains("x")) {
					String[] split = wh.split("x");
					ratio = Float.parseFloat(split[1]) / Float.parseFloat(split[0]);
				}
			}
		} catch (Exception e) {

		}
		return ratio;
	}

	public static int getImageViewHeight(int width, String url) {
		float ratio = getHWRatio(url);
		return (int) (width * ratio);
	}
}
