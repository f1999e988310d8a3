/*
 * Part of the stand-in for the app's backend server (see StubServer), which cannot be had here.
 * Answers every picture path (.png, .jpg, .jpeg, .gif) and keeps uploaded pictures.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** The pictures the stand-in serves: uploaded ones as they came, any other path a small solid PNG. */
public class Images {

	/** Uploaded pictures by the path the stand-in serves them under. */
	public static final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();

	/** Keeps an upload and returns the URL the app loads it from. */
	public static String keep(byte[] bytes) {
		String path = "upload/" + StubServer.newId() + ".png";
		uploads.put(path, bytes);
		return "http://203.0.113.1/wisdomWanan/" + path;
	}

	static byte[] png(String path) throws Exception {
		byte[] up = uploads.get(path);
		if (up != null) {
			return up;
		}
		int rgb = path.hashCode() & 0xffffff;
		int w = 16, h = 16;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(raw.toByteArray());
		d.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		ihdr.write(new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(new byte[] { (byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length });
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c });
	}
}
