/*
 * Callback receiving one short value per invocation.
 */
package riven.classpath;

public interface ShortCallback {

  void callback(short value);
}
