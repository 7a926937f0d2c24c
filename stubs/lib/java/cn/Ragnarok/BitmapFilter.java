// Stand-in for the cn.Ragnarok BitmapFilter library: pixel filters numbered as the app's filter page uses them.
package cn.Ragnarok;

import android.graphics.Bitmap;

import java.util.Random;

public class BitmapFilter {

	/**
	 * Returns a new bitmap; src is left untouched. Styles: 0 原图, 1 黑白, 2 浮雕, 4 油画, 5 霓虹灯,
	 * 6 电视, 7 反色, 8 版画, 9 怀旧, 10 锐化, 12 春, 13 夏, 14 秋, 15 冬, 16 阿凡达, 17 熔火之心,
	 * 18 时光, 19 印象; any other number gives a plain copy.
	 */
	public static Bitmap changeStyle(Bitmap src, int style) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] in = new int[w * h];
		src.getPixels(in, 0, w, 0, 0, w, h);
		int[] out = new int[w * h];
		Random random = new Random(w * 31L + h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				int c = in[i];
				int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
				int gray = (r * 299 + g * 587 + b * 114) / 1000;
				switch (style) {
				case 1: // 黑白
					r = g = b = gray;
					break;
				case 2: { // 浮雕: difference to the upper-left neighbour on grey
					int p = in[Math.max(y - 1, 0) * w + Math.max(x - 1, 0)];
					int pg = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
					r = g = b = gray - pg + 128;
					break;
				}
				case 4: { // 油画: each pixel takes a random neighbour's colour
					int p = in[clamp(y + random.nextInt(7) - 3, h - 1) * w + clamp(x + random.nextInt(7) - 3, w - 1)];
					r = (p >> 16) & 0xff;
					g = (p >> 8) & 0xff;
					b = p & 0xff;
					break;
				}
				case 5: { // 霓虹灯: bright edges on black
					int right = in[y * w + Math.min(x + 1, w - 1)];
					int below = in[Math.min(y + 1, h - 1) * w + x];
					r = edge(r, (right >> 16) & 0xff, (below >> 16) & 0xff);
					g = edge(g, (right >> 8) & 0xff, (below >> 8) & 0xff);
					b = edge(b, right & 0xff, below & 0xff);
					break;
				}
				case 6: { // 电视: dark scan lines and noise
					int n = random.nextInt(41) - 20;
					int k = y % 3 == 2 ? 2 : 1;
					r = (r + n) / k;
					g = (g + n) / k;
					b = (b + n) / k;
					break;
				}
				case 7: // 反色
					r = 255 - r;
					g = 255 - g;
					b = 255 - b;
					break;
				case 8: // 版画: black and white cut
					r = g = b = gray < 128 ? 0 : 255;
					break;
				case 9: { // 怀旧: sepia
					int nr = (r * 393 + g * 769 + b * 189) / 1000;
					int ng = (r * 349 + g * 686 + b * 168) / 1000;
					b = (r * 272 + g * 534 + b * 131) / 1000;
					r = nr;
					g = ng;
					break;
				}
				case 10: { // 锐化: centre against its four neighbours
					int up = in[Math.max(y - 1, 0) * w + x], down = in[Math.min(y + 1, h - 1) * w + x];
					int left = in[y * w + Math.max(x - 1, 0)], right = in[y * w + Math.min(x + 1, w - 1)];
					r = 5 * r - ((up >> 16) & 0xff) - ((down >> 16) & 0xff) - ((left >> 16) & 0xff) - ((right >> 16) & 0xff);
					g = 5 * g - ((up >> 8) & 0xff) - ((down >> 8) & 0xff) - ((left >> 8) & 0xff) - ((right >> 8) & 0xff);
					b = 5 * b - (up & 0xff) - (down & 0xff) - (left & 0xff) - (right & 0xff);
					break;
				}
				case 12: // 春: fresh green
					r = r * 9 / 10;
					g = g * 6 / 5 + 20;
					b = b + 10;
					break;
				case 13: // 夏: warm and bright
					r = r * 6 / 5 + 30;
					g = g + 15;
					b = b * 4 / 5;
					break;
				case 14: // 秋: orange
					r = r * 6 / 5 + 20;
					g = g * 9 / 10;
					b = b * 3 / 5;
					break;
				case 15: // 冬: cold blue, pale
					r = (r + gray) / 2 - 20;
					g = (g + gray) / 2 + 10;
					b = (b + gray) / 2 + 60;
					break;
				case 16: { // 阿凡达: red and blue swapped
					int t = r;
					r = b;
					b = t;
					break;
				}
				case 17: // 熔火之心: grey mapped to fire colours
					r = gray * 2;
					g = gray * 2 - 200;
					b = gray - 200;
					break;
				case 18: { // 时光: faded warm tone, dark corners
					double dx = (x - w / 2.0) / (w / 2.0), dy = (y - h / 2.0) / (h / 2.0);
					double k = 1 - 0.5 * (dx * dx + dy * dy) / 2;
					r = (int) ((gray * 0.8 + 60) * k);
					g = (int) ((gray * 0.7 + 45) * k);
					b = (int) ((gray * 0.5 + 30) * k);
					break;
				}
				case 19: { // 印象: mosaic of blocks coloured by their top-left pixel
					int s = Math.max(4, Math.max(w, h) / 40);
					int p = in[(y - y % s) * w + (x - x % s)];
					r = (p >> 16) & 0xff;
					g = (p >> 8) & 0xff;
					b = p & 0xff;
					break;
				}
				default: // 0 原图
					break;
				}
				out[i] = (a << 24) | (clamp(r, 255) << 16) | (clamp(g, 255) << 8) | clamp(b, 255);
			}
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(out, 0, w, 0, 0, w, h);
		return result;
	}

	private static int edge(int c, int right, int below) {
		return (int) (2 * Math.sqrt((c - right) * (c - right) + (c - below) * (c - below)));
	}

	private static int clamp(int v, int max) {
		return v < 0 ? 0 : v > max ? max : v;
	}
}
