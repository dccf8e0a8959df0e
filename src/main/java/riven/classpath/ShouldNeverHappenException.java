/*
 * Unchecked exception, with or without a wrapped cause, that needs no throws declaration.
 */
package riven.classpath;

public class ShouldNeverHappenException extends RuntimeException {

  private static final long serialVersionUID = -776396570829998392L;

  public ShouldNeverHappenException() {
  }

  public ShouldNeverHappenException(Throwable cause) {
    super(cause);
  }
}
