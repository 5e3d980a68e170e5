/*
 * Converts floats to and from their raw IEEE bits, moving the four bytes through ULong.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes little-endian 4-byte IEEE floats.
 */
public class CFloat {
	public static float parseCFloat(InputStream in) throws IOException {
		// The cast to int keeps the 32 bits read.
		return Float.intBitsToFloat((int)ULong.parseULong(in));
	}
	
	public static void writeCFloat(OutputStream out, float value) throws IOException {
		ULong.writeULong(out, Float.floatToRawIntBits(value));
	}
}
