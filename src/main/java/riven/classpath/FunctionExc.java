/*
 * Maps an input to an output; invoke may throw checked type T.
 */
package riven.classpath;

public interface FunctionExc<I, O, T extends Throwable> {
	O invoke(I input) throws T;
}
