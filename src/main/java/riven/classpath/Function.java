package riven.classpath;

public interface Function<I, O> {
	O invoke(I input);
}
