/*
 * A sequence step: start runs once, then update runs each frame until it returns true.
 */
package actions;

/**
 * A step of a sequence: started once, then updated until update returns true.
 */
public interface Action {
  public void start();
  public boolean update(float dt);
}
