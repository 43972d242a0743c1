/*
 * Replaces ImageView's own drawing with a disc: onDraw never calls super, so scaleType and the
 * image matrix have no effect. Each draw measures the content box inside the padding and rebuilds
 * the paint's BitmapShader only when the drawable object or that size has changed. The shader's
 * local matrix centre-crops the bitmap into the box. The disc's diameter is the shorter side of
 * the box, centred in it.
 */
package com.cyririo.template.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that draws its picture centre-cropped into a circle (avatars, forum icons). */
public class CircleImageView extends ImageView {

	/**
	 * Filtering smooths the scaled bitmap, and anti-aliasing smooths the circle's edge.
	 */
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	// The drawable and content size the shader was built for; a change of either rebuilds it.
	private Drawable mShaderDrawable;
	private int mShaderWidth;
	private int mShaderHeight;
	/**
	 * False after a failed rebuild, so nothing is drawn until the drawable or the size changes and
	 * a new rebuild is tried.
	 */
	private boolean mHasShader;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// No drawable, or padding that leaves no content area, draws nothing.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		// Compares the drawable by identity, so a new bitmap inside the same drawable object does
		// not rebuild the shader.
		if (drawable != mShaderDrawable || width != mShaderWidth || height != mShaderHeight) {
			updateShader(drawable, width, height);
		}
		if (!mHasShader) {
			return;
		}
		int saveCount = canvas.save();
		// The shader matrix is built in content coordinates, so the canvas moves past the padding
		// before drawing.
		canvas.translate(getPaddingLeft(), getPaddingTop());
		// Example: a 100x80 content box gives a disc of radius 40 centred at (50, 40).
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, mPaint);
		// Restoring leaves the canvas as it was passed in.
		canvas.restoreToCount(saveCount);
	}

	private void updateShader(Drawable drawable, int width, int height) {
		mShaderDrawable = drawable;
		mShaderWidth = width;
		mShaderHeight = height;
		Bitmap bitmap = toBitmap(drawable, width, height);
		// Null comes from a recycled bitmap or a failed allocation.
		mHasShader = bitmap != null;
		if (bitmap == null) {
			mPaint.setShader(null);
			return;
		}
		// Centre-crop: scale the bitmap to cover the content box, then centre it.
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// The larger factor makes the bitmap cover both sides. Example: box 100x100 and bitmap
		// 200x100 gives scale max(0.5, 1) = 1, and the translate below is ((100-200)/2, 0) = (-50,
		// 0), so the middle 100 pixels show.
		float scale = Math.max((float) width / bitmapWidth, (float) height / bitmapHeight);
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate((width - bitmapWidth * scale) / 2f,
				(height - bitmapHeight * scale) / 2f);
		// CLAMP only matters at the edges, because centre-crop already covers the whole box.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mPaint.setShader(shader);
	}

	/** The drawable's bitmap, or the drawable rendered at its own size (the view's when it has none); null if there is nothing to draw. */
	private static Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// A recycled bitmap cannot be drawn, so it counts as nothing to draw.
			return bitmap == null || bitmap.isRecycled() ? null : bitmap;
		}
		// Shapes and colours without an intrinsic size are rendered at the content size.
		int bitmapWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int bitmapHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		try {
			Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Rect oldBounds = drawable.copyBounds();
			drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
			drawable.draw(canvas);
			// The drawable's old bounds are restored, because ImageView positions the same
			// drawable by its bounds.
			drawable.setBounds(oldBounds);
			return bitmap;
		} catch (OutOfMemoryError e) {
			// Too large a render means no shader, not a crash.
			return null;
		}
	}
}
