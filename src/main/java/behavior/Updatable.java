/*
 * Contract for objects that are stepped over time, reset, and describe themselves in text.
 */
package behavior;

public interface Updatable {

  public void update(float dt);
  public void reset();
  public void appendInfo(StringBuilder sb);

}
