/*
 * Loads images over Volley and keeps downscaled copies in a BitmapCache keyed by URL. It also has
 * wrappers that turn the result into a round, plain or greyscale bitmap for an ImageView and an
 * optional callback. Every wrapper goes through loadBitmap(String, ImageLoadRequest). initialize
 * must run before any load because it creates both the cache and the request queue.
 */
package com.lanroro.mobile.chinababy.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.altafen.commonlib.utils.ImageUtils;
import com.altafen.commonlib.utils.LogUtils;

public class ImageLoadHelper {
	
	private static ImageLoadHelper instance = null;

	/**
	 * The single instance is created on the first call.
	 */
	public static ImageLoadHelper getInstance() {
		if (instance == null) {
			instance = new ImageLoadHelper();
		}

		return instance;
	}

	private BitmapCache bitmapCache;
	private static RequestQueue mQueue = null;

	public void initialize(Context cxt) {
		initialize(cxt, null);
	}

	/**
	 * A given queue is used as it is, while a queue created here is also started.
	 */
	public void initialize(Context cxt, RequestQueue queue) {
		bitmapCache = new BitmapCache(cxt);
		if (queue == null) {
			mQueue = Volley.newRequestQueue(cxt);
			mQueue.start();
		} else {
			mQueue = queue;
		}
	}

	/**
	 * On a cache hit, onLoad runs at once on the caller's thread with the cached bitmap. An empty
	 * URL with no cache entry also takes this branch and passes null. On a miss, the response is
	 * compressed twice, so the callback and the cache each get their own scaled bitmap.
	 */
	public void loadBitmap(final String imageurl, final ImageLoadRequest request) {
		Bitmap pic = bitmapCache.getBitmap(imageurl);
		if (pic == null && imageurl.length() > 0) {
			final ImageRequest imageRequest = new ImageRequest(imageurl,
					new Response.Listener<Bitmap>() {
						public void onResponse(Bitmap response) {
							if (response != null) {
								if (request != null) {
									request.onLoad(compress(response));
								}
								bitmapCache.putBitmap(imageurl, compress(response)); // 存入缓存
							}
						}
					}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							if (request != null) {
								request.onFailed(error);
							}
						}
					});
			mQueue.add(imageRequest);
		} else {
			request.onLoad(pic);
		}
	}

	/**
	 * 加载失败默认圆形图片
	 * @param errorResId 失败后显示的图片资源ID
	 */
	public void loadRoundBitmap(final String url, final ImageView iv,
							   final int errorResId) {
			loadRoundBitmap(url, iv, null, errorResId);
	}
	/**
	 * 加载圆形图片，失败时不显示默认图片
	 */
	public void loadRoundBitmap(final String url, final ImageView iv) {
		loadRoundBitmap(url, iv, null, -1);
	}
	/**
	 * 加载失败默认回调
	 * @param event 加载失败的回调
	 */
	public void loadRoundBitmap(final String url, final ImageView iv,
								final ImageLoadRequest event) {
		if (url == null) {
			if (event != null) {
				event.onFailed(null);
			}
			return;
		}

		loadBitmap(url, new ImageLoadRequest() {
			public void onLoad(Bitmap bitmap) {
					LogUtils.getInstance().log("加载成功！！！！！！！"+url);
					if (bitmap == null && event != null) {
						event.onFailed(null);
					}
					Bitmap roundBitmap = ImageUtils.toRoundBitmap(bitmap);
					if (roundBitmap != null) {
						iv.setImageBitmap(roundBitmap);
						if (event != null) {
							event.onLoad(roundBitmap);
						}
					}
			}

			public void onFailed(VolleyError e) {
				if (event != null) {
					event.onFailed(e);
				}
			}

		});
	}

	/**
	 * 加载失败才报的默认显示图片
	 * @param event
	 * @param errorResId
	 */
	public void loadRoundBitmap(final String url, final ImageView iv,
								final ImageLoadRequest event, final int errorResId) {

		if (url == null) {
			if (errorResId > 0) {
				iv.setImageResource(errorResId);
			}
			return;
		}

		loadBitmap(url, new ImageLoadRequest() {
			public void onLoad(Bitmap bitmap) {
				LogUtils.getInstance().log("加载成功！！！！！！！"+url);
				if (errorResId > 0 && iv != null && bitmap == null) {
					iv.setImageResource(errorResId);
					if (event != null) {
						event.onFailed(null);
					}
				}else{
					Bitmap roundBitmap = ImageUtils.toRoundBitmap(bitmap);
					if (roundBitmap != null) {
						iv.setImageBitmap(roundBitmap);
						if (event != null) {
							event.onLoad(roundBitmap);
						}
					}
				}
			}

			public void onFailed(VolleyError e) {
				if (event != null) {
					event.onFailed(e);
				}
				if (errorResId > 0 && iv != null) {
					iv.setImageResource(errorResId);
				}
			}
		});
	}


	/**
	 * Sets whatever bitmap arrives, including null, without rounding it.
	 */
	public void loadBitmap(final String url,final ImageView iv,final ImageLoadRequest event) {
		loadBitmap(url, new ImageLoadRequest() {
			@Override
			public void onLoad(Bitmap bitmap) {
				iv.setImageBitmap(bitmap);
				if (event != null) {
					event.onLoad(bitmap);
				}
			}

			@Override
			public void onFailed(VolleyError e) {
				if (event != null) {
					event.onFailed(e);
				}
			}
		});
	}

	/**
	 * The greyscale conversion runs twice: the view gets a rounded copy, while the callback gets a
	 * separate copy that is not rounded.
	 */
	public void loadBlackWhite(final String url, final ImageView iv,
							  final ImageLoadRequest event) {
		loadBitmap(url, new ImageLoadRequest() {
			public void onLoad(Bitmap bitmap) {
				iv.setImageBitmap(ImageUtils.toRoundBitmap(convertToBlackWhite(bitmap)));
				if (event != null) {
					event.onLoad(convertToBlackWhite(bitmap));
				}
			}

			public void onFailed(VolleyError e) {
				if (event != null) {
					event.onFailed(e);
				}
			}

		});
	}

	public interface ImageLoadRequest {

		public void onLoad(Bitmap bitmap);

		public void onFailed(VolleyError e);
	}

	public BitmapCache getCache() {
		return bitmapCache;
	}

	/**
	 * Only shrinks and never enlarges, using the smaller of the two scales. For example, 600x400
	 * gives scales 0.5 and 0.75, so it becomes 300x200, and 200x800 becomes 75x300. When both
	 * sides are 300 or less, the same object is returned.
	 */
	public Bitmap compress(Bitmap bitmap){
		Bitmap target = null;
		if(bitmap == null){
			target = null;
		}else{
			int bitmapW = bitmap.getWidth();
			int bitmapH = bitmap.getHeight();
			int sizeLimit = 300;
			boolean needCompress = false;
			float scaleX = 1;
			float scaleY = 1;
			
			if(bitmapW > sizeLimit){
				scaleX = sizeLimit*1.0f/bitmapW;
				needCompress = true;
			}
			
			if(bitmapH > sizeLimit){
				scaleY = sizeLimit*1.0f/bitmapH;
				needCompress = true;
			}
			
			if(needCompress){
				// One scale for both sides, the smaller, so the picture keeps its shape.
				float scale = Math.min(scaleX, scaleY);
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				target = Bitmap.createBitmap(bitmap, 0, 0, bitmapW, bitmapH, matrix, true);
			}else{
				target = bitmap;
			}
		}
		
		return target;
		
	}
	
	/**
	 * Uses the luminance weights 0.3, 0.59 and 0.11. For example, red 200, green 100 and blue 50
	 * give 124.5, which truncates to 124 for all three channels. A pixel whose whole value is 0 is
	 * left as it is, and every other pixel is made fully opaque.
	 */
	public Bitmap convertToBlackWhite(Bitmap bmp) {
		
		Bitmap target = null;
		
		if(bmp == null){
			target = null;
		}else{
			int width = bmp.getWidth(); // 获取位图的宽
			int height = bmp.getHeight(); // 获取位图的高
			int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组

			bmp.getPixels(pixels, 0, width, 0, 0, width, height);

			int alpha = 0xFF << 24;
			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					int grey = pixels[width * i + j];

					if (grey != 0) {

						int red = ((grey & 0x00FF0000) >> 16);
						int green = ((grey & 0x0000FF00) >> 8);
						int blue = (grey & 0x000000FF);

						grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
						grey = alpha | (grey << 16) | (grey << 8) | grey;
						pixels[width * i + j] = grey;

					}
				}

			}

			Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);// 通过像素创建新的位图
			newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
			// The thumbnail is taken at the bitmap's own width and height, so the size does not
			// change.
			target = ThumbnailUtils.extractThumbnail(newBmp, width, height);
			
		}
		return target;
	}

}
