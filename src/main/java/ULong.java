/*
 * Converts between four bytes, lowest first, and an unsigned 32-bit value held in a long.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes little-endian unsigned 32-bit values.
 */
public class ULong {
	public static long parseULong(InputStream in) throws IOException {
		long value = 0;
		for (int i = 0; i < 4; i++) {
			int b = in.read();
			if (b == -1) throw new EOFException();
			// Casting to long before shifting keeps a top byte of 0x80 or more from turning the
			// value negative.
			value |= (long)b << (8 * i);
		}
		return value;
	}
	
	public static void writeULong(OutputStream out, long value) throws IOException {
		for (int i = 0; i < 4; i++) {
			out.write((int)(value >> (8 * i)) & 0xff);
		}
	}
}
