/*
 * Holds a 16-bit value as a char and converts it to and from two bytes, low byte first.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A little-endian unsigned 16-bit value.
 */
public class UShort {
	protected char value;
	
	public UShort(char value) {
		this.value = value;
	}
	
	public char getCharValue() {
		return value;
	}
	
	public static UShort parseUShort(InputStream in) throws IOException {
		int lo = in.read();
		int hi = in.read();
		if (hi == -1) throw new EOFException();
		// Example: bytes 0x34 then 0x12 give char 0x1234.
		return new UShort((char)(lo | hi << 8));
	}
	
	public static void writeUShort(OutputStream out, int value) throws IOException {
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
	}
}
