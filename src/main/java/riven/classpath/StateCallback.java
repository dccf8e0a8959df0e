/*
 * Receives either a result of type T on success or the exception on failure.
 */
package riven.classpath;

public interface StateCallback<T> {

  void onSuccess(T state);

  void onFailure(Exception exc);
}
