/*
 * Renders the game world into two off-screen frame buffers at a fixed 16:9 resolution, the scene
 * first and then a transparent overlay. Both textures are then drawn over each other onto the
 * window. A FitViewport scales the image to the window with letterboxing, and nearest filtering
 * keeps upscaled pixels sharp. resize rebuilds both buffers at a new render height, and dispose
 * also frees the world.
 */
package game;

import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.ScreenUtils;
import util.Scene;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import assets.Assets;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

public class SceneRenderer implements Scene {
  SpriteBatch batch = new SpriteBatch();
  public GameWorld world;
  FrameBuffer sceneBuffer, overlayBuffer;
  Camera camera;
  Viewport viewport;
  private float drawX, drawY, drawWidth, drawHeight;
  private int width, height;


  public SceneRenderer(GameWorld game) {
    world = game;
    height = Assets.renderHeight;
    // Integer arithmetic multiplies before dividing: height 360 gives width 640, and 361 gives 641
    // after truncation.
    width = height * 16/9;
    sceneBuffer = new FrameBuffer(Pixmap.Format.RGBA8888,
                                  width, height, true);
    Texture texture = sceneBuffer.getColorBufferTexture();
    texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
    overlayBuffer = new FrameBuffer(Pixmap.Format.RGBA8888,
                                    width, height, true);
    texture = overlayBuffer.getColorBufferTexture();
    texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
    camera = new OrthographicCamera(width, height);
    viewport = new FitViewport(width, height);
    drawWidth = width;
    drawHeight = height;
    // The orthographic camera is centred on the origin, so a quad starting at minus half the size
    // fills its view.
    drawX = -drawWidth/2f;
    drawY = -drawHeight/2f;
  }


  public void resize(int screenLong) {
    height = screenLong;
    width = screenLong * 16/9;
    // Old buffers are freed before the new ones are created at the new size.
    sceneBuffer.dispose();
    overlayBuffer.dispose();
    sceneBuffer = new FrameBuffer(Pixmap.Format.RGBA8888,
                                  width, height, true);
    Texture texture = sceneBuffer.getColorBufferTexture();
    texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
    overlayBuffer = new FrameBuffer(Pixmap.Format.RGBA8888,
                                    width, height, true);
    texture = overlayBuffer.getColorBufferTexture();
    texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
    camera = new OrthographicCamera(width, height);
    viewport = new FitViewport(width, height);
    // The viewport outputs at window size, not at render size.
    viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    drawWidth = width;
    drawHeight = height;
    drawX = -drawWidth/2f;
    drawY = -drawHeight/2f;
  }


  public void render() {
    // Each pass runs between begin and end so the world's draws land in that buffer rather than on
    // screen.
    sceneBuffer.begin();
    world.renderScene();
    sceneBuffer.end();
    overlayBuffer.begin();
    world.renderOverlay();
    overlayBuffer.end();
    viewport.apply(true);
    ScreenUtils.clear(0f, 0f, 0f, 1f, true);
    batch.setProjectionMatrix(camera.combined);
    batch.begin();
    batch.draw(sceneBuffer.getColorBufferTexture(),
               drawX, drawY, drawWidth, drawHeight,
               0f, 0f, 1f, 1f);
    // The overlay is drawn second over the same rectangle; its transparent clear lets the scene
    // show wherever nothing was drawn.
    batch.draw(overlayBuffer.getColorBufferTexture(),
               drawX, drawY, drawWidth, drawHeight,
               0f, 0f, 1f, 1f);
    batch.end();
  }


  public void onViewportChanged(int wPixels, int hPixels) {
    viewport.update(wPixels, hPixels, true);
    // The world receives the render size, not the window size given here.
    world.onResize(width, height);
  }


  @Override
  public void dispose() {
    sceneBuffer.dispose();
    overlayBuffer.dispose();
    batch.dispose();
    world.dispose();
  }

}
