package riven.classpath;

public class Hash {
	
	private static final char[] HEX = "0123456789abcdef".toCharArray();
	
	public static String toHex(byte[] data) {
		char[] hex = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			hex[i * 2 + 0] = HEX[(data[i] >> 4) & 0x0F];
			hex[i * 2 + 1] = HEX[(data[i] >> 0) & 0x0F];
		}
		return new String(hex);
	}
	
	public static byte[] fromHex(String hex) {
		if (hex.length() % 2 != 0)
			throw new IllegalArgumentException("odd length: " + hex);
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		return data;
	}
}
