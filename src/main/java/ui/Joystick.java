package ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class Joystick extends Touchpad {


  public Joystick(Skin skin) {
    // Dead zone radius 0, so any knob movement counts as input.
    super(0f, skin);
  }


  /**
   * Draw the same as usual, except the background is drawn at reduced
   * alpha, and the knob is drawn at its current position.
   */
  @Override
  public void draw (Batch batch, float parentAlpha) {
    // Brings the layout up to date before the knob position is read.
    validate();
    batch.setColor(1f, 1f, 1f, 0.4f * parentAlpha);
    float x = getX();
    float y = getY();
    float w = getWidth();
    float h = getHeight();
    final TouchpadStyle style = getStyle();
    Drawable knob = style.knob;
    Drawable bg = style.background;
    if (bg != null)
      bg.draw(batch, x, y, w, h);
    // Only the background is dimmed; the knob uses the full parent alpha.
    batch.setColor(1f, 1f, 1f, parentAlpha);
    // Subtracting half the knob's minimum size centres it on the knob point.
    if (knob != null)
      knob.draw(batch, x+(getKnobX()-knob.getMinWidth()/2f),
                y+(getKnobY()-knob.getMinHeight()/2f),
                knob.getMinWidth(), knob.getMinHeight());
  }

}
