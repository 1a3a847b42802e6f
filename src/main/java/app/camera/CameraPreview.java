/*
 * Shows a live camera preview on a SurfaceView and cycles the camera's flash mode. While
 * measuring, it picks one of the camera's supported preview sizes and keeps it in previewSize.
 * When the surface is created it applies that size, binds the surface and starts the preview. When
 * the surface changes it stops the preview and restarts it on the surface. The camera is passed in
 * and is never opened or released here, and flash changes reach a FlashController as small codes.
 */
package app.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public Camera camera;
    public Camera.Size previewSize;
    public SurfaceHolder holder;
    /**
     * updateFlashMode calls this without a null check, so it must be set before the flash is
     * cycled.
     */
    public FlashController listener;

    public CameraPreview(Context context, Camera camera, FlashController listener) {
        super(context);
        this.camera = camera;
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.listener = listener;
    }

    /**
     * Cycles flash off, on, auto, off, skipping modes the camera lacks. From on without auto it
     * goes straight to off. Each change is reported to the listener's updateFlashIcon.
     */
    public void updateFlashMode(Camera camera) {
        if (camera == null || camera.getParameters() == null || camera.getParameters().getSupportedFlashModes() == null) {
            return;
        }
        // Changes are made on p and take effect only once p is passed back to setParameters.
        Camera.Parameters p = camera.getParameters();

        String flashMode = camera.getParameters().getFlashMode();
        List<String> supportedModes = camera.getParameters()
                .getSupportedFlashModes();
        if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)
                && supportedModes.contains(Camera.Parameters.FLASH_MODE_ON))// 关闭状态
        {
            p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            camera.setParameters(p);
            listener.updateFlashIcon(3);
        } else if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode))// 开启状态
        {
            // From on, auto is preferred and off is the fallback; if the camera supports neither,
            // nothing changes and the mode stays on.
            if (supportedModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                camera.setParameters(p);
                listener.updateFlashIcon(4);

            } else if (supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                listener.updateFlashIcon(2);

                camera.setParameters(p);
            }

        } else if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)
                && supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF))// 智能
        {
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(p);
            listener.updateFlashIcon(3);
            listener.updateFlashIcon(2);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        List<Camera.Size> supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
        // The target is view height over width, while each candidate below is width over height.
        // For a 1080 by 1920 view the target is about 1.78, so a 1920 by 1080 size (ratio about
        // 1.78) passes the 0.1 tolerance and scores |1080 - 1920| = 840.
        double targetRatio = (double) height / width;
        Camera.Size optimalSize = null;
        if (supportedPreviewSizes != null) {
            double minDiff = Double.MAX_VALUE;

            for (Camera.Size size : supportedPreviewSizes) {
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio) > 0.1) continue;
                // Among sizes within the tolerance, keeps the one whose height is nearest the view
                // height; because the comparison is strict, the first size wins a tie.
                if (Math.abs(size.height - height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }

            // When no size is within the ratio tolerance, falls back to the nearest height alone
            // and ignores the shape.
            if (optimalSize == null) {
                minDiff = Double.MAX_VALUE;
                for (Camera.Size size : supportedPreviewSizes) {
                    if (Math.abs(size.height - height) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - height);
                    }
                }
            }
        }

        // Stays null when the camera reports no preview sizes.
        previewSize = optimalSize;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (this.holder.getSurface() == null) {
            return;
        }

        // Stops any running preview before rebinding; failures here, such as when no preview has
        // started, are ignored.
        try {
            camera.stopPreview();

        } catch (Exception ignored) {
        }

        try {
            camera.setPreviewDisplay(this.holder);
            camera.startPreview();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Uses the previewSize that onMeasure set, so measuring has to run before the surface
            // is created.
            parameters.setPreviewSize(previewSize.width, previewSize.height);

            camera.setPreviewDisplay(holder);
            camera.setParameters(parameters);
            camera.startPreview();
        } catch (IOException e) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only unhooks this view; the camera's preview is not stopped here.
        holder.removeCallback(this);
    }

    /**
     * Told of each flash change by updateFlashMode: 2 off, 3 on, 4 auto.
     */
    public interface FlashController {
        void updateFlashIcon(int code);
    }

}
