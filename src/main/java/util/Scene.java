package util;

import com.badlogic.gdx.utils.Disposable;

/**
 * Something drawn on screen that holds GPU resources.
 */
public interface Scene extends Disposable {
}
