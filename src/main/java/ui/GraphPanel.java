/*
 * Draws charts off-screen: calls to drawAxes, drawGrid and drawSeries belong between beginBuffer
 * and endBuffer, and getRegion then yields the picture. Every plot uses the same 32 pixel inset
 * inside a camera centred on the origin, so axes, grid and series line up.
 */
package ui;

import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;

/**
 * Plots axes, grid lines and series of values with a shape renderer
 * into a frame buffer.
 */
public class GraphPanel {
  private final int width, height;
  private final ShapeRenderer shapes;
  private final OrthographicCamera camera;
  private final FrameBuffer buffer;
  private final TextureRegion region;

  public GraphPanel(int w, int h) {
    width = w;
    height = h;
    shapes = new ShapeRenderer();
    shapes.setAutoShapeType(true);
    camera = new OrthographicCamera(w, h);
    buffer = new FrameBuffer(Pixmap.Format.RGBA8888, w, h, false);
    region = new TextureRegion(buffer.getColorBufferTexture());
    // Frame buffer textures are stored bottom-up, so the region is flipped to show upright.
    region.flip(false, true);
  }


  /**
   * Returns the largest value, or 1 when no value is positive or the array is empty, so the scale
   * never divides by zero; NaN entries are ignored.
   */
  private float maxValue(FloatArray values) {
    float mx = -Float.MAX_VALUE;
    for(int i = 0; i < values.size; i++) {
      float v = values.get(i);
      if (v > mx) mx = v;
    }
    return (mx > 0f)? mx : 1f;
  }


  public void drawAxes() {
    // Flip factors of 0 put the y axis at the left and the x axis at the bottom of the plot area.
    final float pad = 32f, xFlip = 0f, yFlip = 0f;
    float w = width-2f*pad, h = height-2f*pad;
    float startX = -width/2f+pad, startY = -height/2f+pad;
    shapes.setColor(Color.WHITE);
    final float thickness = 4f;
    shapes.begin(ShapeRenderer.ShapeType.Filled);
    float yAxisX = startX + w*xFlip;
    // Each axis extends half its thickness past both ends so the corner is filled.
    shapes.rectLine(yAxisX, startY-thickness/2f,
                    yAxisX, startY+h+thickness/2f,
                    thickness);
    float xAxisY = startY + h*yFlip;
    shapes.rectLine(startX-thickness/2f, xAxisY,
                    startX+w+thickness/2f, xAxisY,
                    thickness);
    shapes.end();

  }

  public void drawGrid(int cols, int rows) {
    if (cols <= 0 || rows <= 0) return;
    final float pad = 32f;
    float w = width-2f*pad, h = height-2f*pad;
    float dx = w/cols, dy = h/rows;
    float startX = -width/2f+pad, startY = -height/2f+pad;
    float maxX = w+startX, maxY = h+startY;
    Color gridColour = new Color(1f, 1f, 1f, 0.2f);
    shapes.setColor(gridColour);
    shapes.begin(ShapeRenderer.ShapeType.Line);
    // Inclusive bounds draw cols + 1 lines, covering both borders.
    for(int col = 0; col <= cols; col++) {
      float x = startX + col * dx;
      shapes.line(x, startY, x, maxY);
    }
    for(int row = 0; row <= rows; row++) {
      float y = startY + row * dy;
      shapes.line(startX, y, maxX, y);
    }
    shapes.end();
  }


  public void beginBuffer() {
    buffer.begin();
    ScreenUtils.clear(0f, 0f, 0f, 1f);
    shapes.setProjectionMatrix(camera.combined);
  }

  public void endBuffer() {
    buffer.end();
  }


  public TextureRegion getRegion() {
    return region;
  }


  public void drawSeries(FloatArray points, Color colour) {
    final float pad = 32f;
    final float thickness = 4f;
    float w = width-2f*pad, h = height-2f*pad;
    // With 5 points, width 400, height 300 and max 10, dx is 84 and the scale is 23.6, so value 5
    // sits 118 above the bottom inset; fewer than two points draw nothing.
    float dx = w/(points.size-1f);
    float s = 0f, maxV = maxValue(points);
    if (maxV > 0f)
      s = h/maxV;
    float startX = -width/2f+pad, startY = -height/2f+pad;
    shapes.setColor(colour);
    shapes.begin(ShapeRenderer.ShapeType.Filled);
    for(int i = 1; i < points.size; i++) {
      float x = startX + (i-1.0f)*dx;
      float y = startY + points.get(i-1)*s;
      float nx = startX + i*dx;
      float ny = startY + points.get(i)*s;
      // A NaN value leaves a gap, since both segments touching it are skipped.
      if (Float.isNaN(y) || Float.isNaN(ny)) continue;
      shapes.rectLine(x, y, nx, ny, thickness, colour, colour);
      // A disc at each segment's end rounds the joints; the first point gets none.
      shapes.circle(nx, ny, thickness/2f);
    }
    shapes.end();
  }


}
