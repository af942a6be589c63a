package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Media bodies the stand-in serves for the URLs it hands out: a short silent MP3, solid-colour PNG
 * pictures, and a minimal MP4 file for videos (under Robolectric media is not really decoded).
 */
final class Media {
	private Media() {
	}

	/** About two seconds of silent MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono. */
	static byte[] silentMp3() {
		int frameLen = 144 * 128000 / 44100; // 417 bytes, no padding
		int frames = 77;
		byte[] out = new byte[frameLen * frames];
		for (int f = 0; f < frames; f++) {
			int o = f * frameLen;
			out[o] = (byte) 0xFF;
			out[o + 1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
			out[o + 2] = (byte) 0x90; // 128 kbit/s, 44100 Hz
			out[o + 3] = (byte) 0xC0; // mono; zero side info and data = silence
		}
		return out;
	}

	/** An ISO base media file holding just its 'ftyp' box. */
	static byte[] tinyMp4() {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		int32(bo, 24);
		ascii(bo, "ftyp");
		ascii(bo, "isom");
		int32(bo, 0x200);
		ascii(bo, "isom");
		ascii(bo, "mp42");
		return bo.toByteArray();
	}

	/** A solid-colour picture; the colour follows from the name, so different things look different. */
	static byte[] png(String name, int w, int h) {
		int hue = (name.hashCode() & 0x7fffffff) % 360;
		int rgb = hsv(hue, 0.45f, 0.85f);
		byte[] raw = new byte[h * (1 + w * 3)];
		int p = 0;
		for (int y = 0; y < h; y++) {
			raw[p++] = 0; // filter: none
			for (int x = 0; x < w; x++) {
				raw[p++] = (byte) (rgb >> 16);
				raw[p++] = (byte) (rgb >> 8);
				raw[p++] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		d.end();

		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		bo.write(0x89);
		ascii(bo, "PNG\r\n\u001a\n");
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		int32(ihdr, w);
		int32(ihdr, h);
		ihdr.write(8); // bit depth
		ihdr.write(2); // truecolour
		ihdr.write(0);
		ihdr.write(0);
		ihdr.write(0);
		chunk(bo, "IHDR", ihdr.toByteArray());
		chunk(bo, "IDAT", z.toByteArray());
		chunk(bo, "IEND", new byte[0]);
		return bo.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream bo, String type, byte[] data) {
		int32(bo, data.length);
		byte[] t = type.getBytes(Charset.forName("US-ASCII"));
		bo.write(t, 0, t.length);
		bo.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(bo, (int) crc.getValue());
	}

	private static void int32(ByteArrayOutputStream bo, int v) {
		bo.write(v >>> 24);
		bo.write(v >>> 16);
		bo.write(v >>> 8);
		bo.write(v);
	}

	private static void ascii(ByteArrayOutputStream bo, String s) {
		byte[] b = s.getBytes(Charset.forName("ISO-8859-1"));
		bo.write(b, 0, b.length);
	}

	private static int hsv(int hue, float s, float v) {
		float c = v * s;
		float x = c * (1 - Math.abs((hue / 60f) % 2 - 1));
		float m = v - c;
		float r, g, b;
		if (hue < 60) { r = c; g = x; b = 0; }
		else if (hue < 120) { r = x; g = c; b = 0; }
		else if (hue < 180) { r = 0; g = c; b = x; }
		else if (hue < 240) { r = 0; g = x; b = c; }
		else if (hue < 300) { r = x; g = 0; b = c; }
		else { r = c; g = 0; b = x; }
		return (Math.round((r + m) * 255) << 16) | (Math.round((g + m) * 255) << 8) | Math.round((b + m) * 255);
	}
}
