/*
 * Turns a float value into display text through a single format method.
 */
package game;

public interface Labeler {
  public String format(float value);
}
