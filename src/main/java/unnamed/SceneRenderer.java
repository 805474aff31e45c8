/*
 * Draws frames from an external GL texture onto a GLSurfaceView, optionally through a scene effect
 * and an extra offscreen drawer. onSurfaceCreated makes the texture, the intermediate frame and
 * the texture renderer, then hands the texture's SurfaceTexture to the frame listener on the main
 * thread. Each onFrameAvailable raises a counter and requests a render. drawFrame then latches
 * every pending frame, builds projection × view × model, and draws either straight to the output
 * or into the intermediate frame for the scene to read. Scene and drawer changes are queued onto
 * the GL thread, and drawFrame reads the counters and the drawer under the renderer's own monitor.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;

import javax.microedition.khronos.egl.EGLConfig;

public class SceneRenderer
  extends BaseRenderer
  implements SurfaceTexture.OnFrameAvailableListener
{
  public float aspectRatio = 1.0F;
  public float currentScale = 1.0F;
  public Frame frame;
  public FrameListener frameListener;
  /**
   * Raised once per frame callback; frameRenderedCount trails it until drawFrame latches the
   * missing frames.
   */
  public int frameAvailableCount = 0;
  public int frameRenderedCount = 0;
  public final Handler mainHandler;
  public float[] modelMatrix;
  public float[] mvpMatrix;
  public OffscreenDrawer offscreenDrawer;
  public float[] projectionMatrix;
  public TextureRenderer renderer;
  public int rotation = 0;
  public Scene scene;
  public boolean scenePending;
  public float[] stMatrix;
  public final GLSurfaceView surfaceView;
  /**
   * Holds the surface's width-to-height ratio, set in onSizeChanged.
   */
  public float surfaceWidth = 1.0F;
  public float targetScale = 1.0F;
  public ExternalTexture texture;
  public int textureId;
  public Viewport viewport;
  public float[] viewMatrix;
  
  public SceneRenderer(GLSurfaceView surfaceView)
  {
    // The Handler binds to the looper of the thread that builds the renderer, and the frame
    // listener callback later runs there.
    mainHandler = new Handler();
    mvpMatrix = new float[16];
    projectionMatrix = new float[16];
    modelMatrix = new float[16];
    viewMatrix = new float[16];
    stMatrix = new float[16];
    this.surfaceView = surfaceView;
    surfaceView.setEGLConfigChooser(new EglConfigChooser(false));
    this.surfaceView.setEGLContextFactory(new EglContextFactory());
    this.surfaceView.setRenderer(this);
    this.surfaceView.setRenderMode(0);
    // Starting at identity means a draw before the first frame arrives uses no texture transform.
    Matrix.setIdentityM(stMatrix, 0);
  }
  
  /**
   * Height comes first in the parameters. The model matrix is reset, then rotated by minus
   * rotation degrees about z. In crop mode, a square surface scales by the larger content ratio;
   * any other surface scales by the larger surface-to-content size ratio, so a surface 1000 wide
   * and 500 tall with 100×100 content gives max(5, 10) = 10. In fit mode, a 1000×500 surface
   * (ratio 0.5) with 1000×1000 content (ratio 1.0) scales by 1.0 / 0.5 = 2, while content no
   * taller than the surface keeps scale 1.
   */
  public void applyAspectFit(float contentHeight, float contentWidth, boolean crop)
  {
    Matrix.setIdentityM(modelMatrix, 0);
    Matrix.rotateM(modelMatrix, 0, -rotation, 0.0F, 0.0F, 1.0F);
    float scale;
    if (crop)
    {
      if (surfaceView.getMeasuredWidth() == surfaceView.getMeasuredHeight())
      {
        float max = Math.max(contentHeight / contentWidth, contentWidth / contentHeight);
        scale = max * 1.0F;
        Matrix.scaleM(modelMatrix, 0, scale, scale, 1.0F);
        return;
      }
      float max = Math.max(surfaceView.getMeasuredHeight() / contentHeight, surfaceView.getMeasuredWidth() / contentWidth);
      scale = max * 1.0F;
      Matrix.scaleM(modelMatrix, 0, scale, scale, 1.0F);
      return;
    }
    float surfaceRatio = (float)surfaceView.getMeasuredHeight() / surfaceView.getMeasuredWidth();
    float contentRatio = contentHeight / contentWidth;
    if (surfaceRatio >= contentRatio)
    {
      Matrix.scaleM(modelMatrix, 0, 1.0F, 1.0F, 1.0F);
      return;
    }
    scale = contentRatio / surfaceRatio * 1.0F;
    Matrix.scaleM(modelMatrix, 0, scale, scale, 1.0F);
  }
  
  @Override
  public void drawFrame(Frame output)
  {
    // A scale change divides out the old scale before applying the new one. Going from 1 to 2
    // multiplies by 1/1, then by 2, so the matrix ends at twice its base scale.
    float current = currentScale;
    if (current != targetScale)
    {
      float inverse = 1.0F / current;
      Matrix.scaleM(modelMatrix, 0, inverse, inverse, 1.0F);
      float target = targetScale;
      currentScale = target;
      Matrix.scaleM(modelMatrix, 0, target, target, 1.0F);
    }
    synchronized (this)
    {
      // Catch up with every frame the camera texture has delivered
      if (frameRenderedCount != frameAvailableCount) {
        // Only the transform from the last latched frame stays in stMatrix and is used for
        // drawing.
        while (frameRenderedCount != frameAvailableCount)
        {
          texture.updateTexImage();
          texture.getTransformMatrix(stMatrix);
          frameRenderedCount += 1;
        }
      }
    }
    // Scene setup is put off until here so that it runs on the GL thread with the output size
    // known.
    if (scenePending)
    {
      Scene pendingScene = scene;
      if (pendingScene != null)
      {
        pendingScene.setup();
        scene.setFrameSize(output.getWidth(), output.getHeight());
      }
      scenePending = false;
    }
    // With a scene active, the texture is drawn into the intermediate frame first
    if (scene != null) {
      frame.bind();
    }
    GLES20.glClear(16384);
    float[] matrix = new float[16];
    // The model is applied first, then the view, then the projection; swapping the multiplication
    // order changes the result.
    Matrix.multiplyMM(matrix, 0, viewMatrix, 0, modelMatrix, 0);
    Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, matrix, 0);
    renderer.draw(textureId, mvpMatrix, stMatrix, aspectRatio);
    if (scene != null)
    {
      // Second pass: the scene reads the intermediate frame's texture and draws into the output
      // target.
      output.bind();
      GLES20.glClear(16384);
      scene.draw(frame.getTextureName(), output);
    }
    synchronized (this)
    {
      if (offscreenDrawer != null) {
        offscreenDrawer.draw(textureId, stMatrix, mvpMatrix, aspectRatio);
      }
    }
  }
  
  public Scene getScene()
  {
    return scene;
  }
  
  public ExternalTexture getTexture()
  {
    return texture;
  }
  
  @Override
  public void onFrameAvailable(SurfaceTexture surfaceTexture)
  {
    // The increment happens on the callback's thread; drawFrame uses it on the GL thread after
    // requestRender.
    frameAvailableCount += 1;
    surfaceView.requestRender();
  }
  
  @Override
  public void onSizeChanged(int width, int height)
  {
    frame.resize(width, height);
    renderer.setFrameSize(width, height);
    Scene currentScene = scene;
    if (currentScene != null) {
      currentScene.setFrameSize(width, height);
    }
    // Example: a 1920×1080 surface gives a ratio of 1.78, so the frustum spans −1.78 to 1.78 wide
    // and −1 to 1 tall between depths 5 and 7. With the eye at z = 5 from onSurfaceCreated,
    // geometry at z = 0 lies on the near plane.
    float ratio = (float)width / height;
    surfaceWidth = ratio;
    Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1.0F, 1.0F, 5.0F, 7.0F);
  }
  
  @Override
  public void onSurfaceCreated(EGLConfig config)
  {
    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
    int[] values = new int[1];
    GLES20.glGenTextures(1, values, 0);
    // The generated texture name is stored both in textureId and in the ExternalTexture, and draws
    // and drawers share it.
    int id = textureId = values[0];
    texture = new ExternalTexture(id);
    texture.setOnFrameAvailableListener(this);
    GLES20.glBindTexture(texture.getTextureTarget(), textureId);
    GlTextureUtils.setFilters(texture.getTextureTarget(), 9729, 9728);
    GLES20.glBindTexture(3553, 0);
    frame = new Frame();
    renderer = new TextureRenderer(texture.getTextureTarget());
    renderer.setup();
    Matrix.setLookAtM(viewMatrix, 0, 0.0F, 0.0F, 5.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
    // A scene queued before the surface existed, or kept across a surface recreation, is set up
    // again on the next draw.
    if (scene != null) {
      scenePending = true;
    }
    // Queries GL_MAX_TEXTURE_SIZE; the value is not used
    GLES20.glGetIntegerv(3379, values, 0);
    // onSurfaceCreated runs on the GL thread, so the listener is called through mainHandler. The
    // listener is checked when the post runs, not when it is queued.
    mainHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (frameListener != null) {
          frameListener.onFrameReady(texture.getSurfaceTexture());
        }
      }
    });
  }
  
  /**
   * Runs on the GL thread, so prepare receives the current EGL context and the texture id; passing
   * null removes the drawer.
   */
  public void queueOffscreenDrawer(final OffscreenDrawer drawer)
  {
    surfaceView.queueEvent(new Runnable()
    {
      @Override
      public void run()
      {
        synchronized (SceneRenderer.this)
        {
          if (drawer != null) {
            drawer.prepare(EGL14.eglGetCurrentContext(), textureId);
          }
          offscreenDrawer = drawer;
          return;
        }
      }
    });
  }
  
  /**
   * The old scene is released on the GL thread before the swap, and setup of the new one waits for
   * the next drawFrame.
   */
  public void queueScene(final Scene newScene)
  {
    surfaceView.queueEvent(new Runnable()
    {
      @Override
      public void run()
      {
        if (scene != null) {
          scene.release();
        }
        scene = newScene;
        scenePending = true;
        surfaceView.requestRender();
      }
    });
  }
  
  public void releaseScene()
  {
    surfaceView.queueEvent(new Runnable()
    {
      @Override
      public void run()
      {
        if (scene != null) {
          scene.release();
        }
      }
    });
  }
  
  public void setFrameListener(FrameListener frameListener)
  {
    this.frameListener = frameListener;
  }
  
  /**
   * For 90 or 270 degrees, width and height swap: a 1280×720 viewport gives 1.78 at 0 degrees and
   * 0.56 at 90. setViewport must be called first.
   */
  public void setRotation(int rotation)
  {
    this.rotation = rotation;
    if ((rotation != 90) && (rotation != 270)) {
      aspectRatio = (float)viewport.getWidth() / viewport.getHeight();
    } else {
      aspectRatio = (float)viewport.getHeight() / viewport.getWidth();
    }
  }
  
  public void setViewport(Viewport viewport)
  {
    this.viewport = viewport;
  }
  
  public static abstract interface FrameListener
  {
    public abstract void onFrameReady(SurfaceTexture surfaceTexture);
  }
}
