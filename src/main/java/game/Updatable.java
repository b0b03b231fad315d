/*
 * Declares one per-frame step that advances an object by dt.
 */
package game;

public interface Updatable {
    void update(float dt);
}
