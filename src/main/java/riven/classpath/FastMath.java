package riven.classpath;

public class FastMath {
	
	public static float sin(float rad) {
		return (float) Math.sin(rad);
	}
	
	public static float cos(float rad) {
		return (float) Math.cos(rad);
	}
}
