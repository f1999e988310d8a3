/*
 * Glide transformation that crops the centred square of the source and paints it into an
 * antialiased circle. The requested outWidth and outHeight are not used, so the result is as wide
 * as the source's shorter side.
 */
package com.sylavik.wanan.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 圆形裁剪：取图片中间的正方形，裁成圆形（头像、店铺 logo 用）
 */
public class GlideRoundTransform extends BitmapTransformation {

	public GlideRoundTransform(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		if (toTransform == null) {
			return null;
		}
		// For a 300x200 image: size 200, x 50, y 0, so the middle 200x200 is kept.
		int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
		int x = (toTransform.getWidth() - size) / 2;
		int y = (toTransform.getHeight() - size) / 2;

		Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		if (x != 0 || y != 0) {
			// 把中间的正方形移到圆里
			Matrix matrix = new Matrix();
			// Shifting the shader by -x, -y lines the square's corner up with the circle's
			// bounding box.
			matrix.setTranslate(-x, -y);
			shader.setLocalMatrix(matrix);
		}
		paint.setShader(shader);
		paint.setAntiAlias(true);
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);
		return result;
	}

	@Override
	public String getId() {
		// The id is the class name, and the transform has no settings, so every instance shares
		// one cache key.
		return getClass().getName();
	}
}
