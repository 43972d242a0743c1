/*
 * Reads the whole stream into memory and decodes every frame at construction into a full-size
 * bitmap with its delay. decode draws each image onto one shared pixel canvas and copies it, so
 * later frames build on earlier ones as far as their disposal allows. run advances current, tells
 * the listener and reposts itself with that frame's delay. draw paints the frame at current,
 * scaled into the bounds. An image with one frame is never posted, so it stays still.
 */
package com.cyririo.template.views.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An animated GIF as a drawable: the frames are decoded from the stream (LZW, global and local
 * colour tables, transparency, disposal, interlacing) and shown in turn, each for its own delay; the
 * listener is told at each new frame so that the view showing it redraws.
 */
public class AnimatedGifDrawable extends Drawable implements Runnable {

	/** Told when the next frame is due to be drawn. */
	public interface UpdateListener {
		void update();
	}

	private final UpdateListener listener;
	private final List<Bitmap> frames = new ArrayList<>();
	private final List<Integer> delays = new ArrayList<>();
	/**
	 * Bound to the main looper, so run and listener.update happen on the main thread whichever
	 * thread built the drawable.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private int width;
	private int height;
	/**
	 * Index into frames and delays; decode always appends to both together, so they have the same
	 * length.
	 */
	private int current;

	public AnimatedGifDrawable(InputStream in, UpdateListener listener) throws IOException {
		this.listener = listener;
		decode(readAll(in));
		// decode returns without adding a frame when the header is not a GIF.
		if (frames.isEmpty()) {
			throw new IOException("not a GIF image");
		}
		setBounds(0, 0, width, height);
		if (frames.size() > 1) {
			handler.postDelayed(this, delays.get(0));
		}
	}

	@Override
	public void run() {
		// Wraps around: with three frames, current goes 0, 1, 2, 0.
		current = (current + 1) % frames.size();
		listener.update();
		handler.postDelayed(this, delays.get(current));
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(frames.get(current), null, getBounds(), paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	private void decode(byte[] gif) {
		// The thirteen bytes are the six-byte signature plus the seven-byte logical screen
		// descriptor read below.
		if (gif.length < 13 || gif[0] != 'G' || gif[1] != 'I' || gif[2] != 'F') {
			return;
		}
		width = u16(gif, 6);
		height = u16(gif, 8);
		int pos = 13;
		int[] globalColours = null;
		if ((gif[10] & 0x80) != 0) {
			// The low three bits n give the table size as 2 << n: n = 7 gives 256 colours, which
			// take 768 bytes.
			globalColours = colours(gif, pos, 2 << (gif[10] & 7));
			pos += 3 * (2 << (gif[10] & 7));
		}
		int[] canvas = new int[width * height];
		// Defaults for a frame that has no graphic control extension before it.
		int delay = 100, disposal = 0, transparent = -1;
		while (pos < gif.length) {
			int block = gif[pos++] & 0xff;
			if (block == 0x21) {
				// an extension; the graphic control one holds the next frame's delay, disposal and transparent colour
				if ((gif[pos] & 0xff) == 0xf9) {
					disposal = (gif[pos + 2] >> 2) & 7;
					// Stored in hundredths of a second, with a 20 ms floor: a stored 0 gives 20 ms
					// and a stored 5 gives 50 ms.
					delay = Math.max(20, u16(gif, pos + 3) * 10);
					transparent = (gif[pos + 2] & 1) != 0 ? gif[pos + 5] & 0xff : -1;
				}
				pos = skipBlocks(gif, pos + 1);
			} else if (block == 0x2c) {
				int left = u16(gif, pos), top = u16(gif, pos + 2), w = u16(gif, pos + 4), h = u16(gif, pos + 6);
				int flags = gif[pos + 8] & 0xff;
				pos += 9;
				int[] colours = globalColours;
				if ((flags & 0x80) != 0) {
					colours = colours(gif, pos, 2 << (flags & 7));
					pos += 3 * (2 << (flags & 7));
				}
				int minCodeSize = gif[pos++];
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				// Joins the data sub-blocks up to the zero-length one, which the next line steps
				// over.
				while ((gif[pos] & 0xff) != 0) {
					data.write(gif, pos + 1, gif[pos] & 0xff);
					pos += 1 + (gif[pos] & 0xff);
				}
				pos++;
				byte[] pixels = lzw(data.toByteArray(), minCodeSize, w * h);
				// Disposal 3 puts the canvas back as it was before this frame, so it is copied
				// before drawing.
				int[] before = disposal == 3 ? canvas.clone() : null;
				for (int i = 0; i < h; i++) {
					int y = top + ((flags & 0x40) != 0 ? interlacedRow(i, h) : i);
					for (int x = 0; x < w && y < height; x++) {
						int index = pixels[i * w + x] & 0xff;
						// A transparent index leaves the pixel beneath unchanged; pixels past the
						// right edge are dropped here, and rows past the bottom are dropped by the
						// loop test.
						if (index != transparent && left + x < width && colours != null && index < colours.length) {
							canvas[y * width + left + x] = colours[index];
						}
					}
				}
				frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
				delays.add(delay);
				// Disposal 2 clears the frame's area only after its bitmap was taken, so the
				// clearing shows in the next frame.
				if (disposal == 2) {
					for (int y = top; y < Math.min(height, top + h); y++) {
						for (int x = left; x < Math.min(width, left + w); x++) {
							canvas[y * width + x] = 0;
						}
					}
				} else if (before != null) {
					canvas = before;
				}
				// A graphic control extension holds for the next image only.
				delay = 100;
				disposal = 0;
				transparent = -1;
			} else {
				break;
			}
		}
	}

	/** The image row that decoded row i is, in an interlaced image of height h (rows 0,8,..; 4,12,..; 2,6,..; 1,3,..). */
	private static int interlacedRow(int i, int h) {
		int[] starts = { 0, 4, 2, 1 };
		int[] steps = { 8, 8, 4, 2 };
		for (int pass = 0; pass < 4; pass++) {
			// For h = 10 the passes hold 2, 1, 2 and 5 rows, so i = 3 falls in the third pass, at
			// row 2.
			int rows = (h - starts[pass] + steps[pass] - 1) / steps[pass];
			if (i < rows) {
				return starts[pass] + i * steps[pass];
			}
			i -= rows;
		}
		return 0;
	}

	/** The count colour indices that the LZW data codes, with codes of minCodeSize + 1 bits and up. */
	private static byte[] lzw(byte[] data, int minCodeSize, int count) {
		byte[] out = new byte[count];
		// With minCodeSize 2, clear is 4, end is 5 and the first free table code is 6.
		int clear = 1 << minCodeSize, end = clear + 1;
		int[] prefix = new int[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int size = minCodeSize + 1, next = clear + 2, old = -1, bits = 0, nbits = 0, pos = 0, n = 0;
		byte first = 0;
		while (n < count) {
			while (nbits < size) {
				// When the data runs out, the indices not yet decoded stay 0.
				if (pos >= data.length) {
					return out;
				}
				bits |= (data[pos++] & 0xff) << nbits;
				nbits += 8;
			}
			int code = bits & ((1 << size) - 1);
			bits >>>= size;
			nbits -= size;
			if (code == clear) {
				size = minCodeSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			if (old == -1) {
				first = suffix[code];
				out[n++] = first;
				old = code;
				continue;
			}
			int in = code, top = 0;
			// A code not yet in the table stands for old's string followed by that string's first
			// index.
			if (code >= next) {
				stack[top++] = first;
				code = old;
			}
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code];
			stack[top++] = first;
			if (next < 4096) {
				prefix[next] = old;
				suffix[next] = first;
				next++;
				// Codes widen when the table reaches 2^size: at size 3, next reaching 8 makes
				// codes 4 bits wide, up to 12.
				if (next == 1 << size && size < 12) {
					size++;
				}
			}
			while (top > 0 && n < count) {
				out[n++] = stack[--top];
			}
			old = in;
		}
		return out;
	}

	private static int[] colours(byte[] gif, int pos, int count) {
		int[] colours = new int[count];
		for (int i = 0; i < count && pos + 3 * i + 2 < gif.length; i++) {
			// Builds opaque ARGB from each RGB triple; entries past the end of the data stay 0.
			colours[i] = 0xff000000 | (gif[pos + 3 * i] & 0xff) << 16 | (gif[pos + 3 * i + 1] & 0xff) << 8
					| (gif[pos + 3 * i + 2] & 0xff);
		}
		return colours;
	}

	/** The position after the data sub-blocks that start at pos. */
	private static int skipBlocks(byte[] gif, int pos) {
		while (pos < gif.length && (gif[pos] & 0xff) != 0) {
			pos += 1 + (gif[pos] & 0xff);
		}
		return pos + 1;
	}

	private static int u16(byte[] gif, int pos) {
		return (gif[pos] & 0xff) | (gif[pos + 1] & 0xff) << 8;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
