/*
 * Sits between a WebRTC video capturer and its VideoSource, feeding each camera frame into DeepAR
 * and passing either the raw frame or DeepAR's rendered output on to the source. onFrameCaptured
 * converts the frame to I420, then to NV21 in a reused direct buffer, and calls
 * deepAR.receiveFrame. DeepAR renders into a Surface backed by a SurfaceTexture on an OES texture,
 * and the frame-available listener wraps that texture as a VideoFrame stamped with the last input
 * timestamp. The deepARFilterIsActive flag is true while any float filter parameter is above zero,
 * and it decides which of the two streams is forwarded. initDeepAR must run before initSurface,
 * because initSurface calls deepAR.setRenderSurface.
 */
package com.vallelix.modules.deepar;

import ai.deepar.ar.ARErrorType;
import ai.deepar.ar.AREventListener;
import ai.deepar.ar.DeepAR;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;

import org.webrtc.CapturerObserver;
import org.webrtc.GlUtil;
import org.webrtc.RendererCommon;
import org.webrtc.Size;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;
import org.webrtc.YuvConverter;
import org.webrtc.YuvHelper;

public class DeepARWebRTCCaptureObserver implements CapturerObserver, DeepARCommandEmitter.Listener, DeepARFilterParameters.ChangeEventListener, AREventListener {
    private final DeepARParameters deepARParameters;
    private final DeepARFilterParameters deepARFilterParameters;
    private final DeepARCommandEmitter deepARCommandEmitter;

    private final SurfaceTextureHelper surfaceTextureHelper;
    /**
     * The video source's own observer; every forwarded frame, raw or rendered, ends up here.
     */
    private final CapturerObserver videoSourceCaptureObserver;
    /**
     * Taken from the helper by reflection and handed to each TextureBufferImpl so consumers can
     * convert the OES texture to I420; it is null if the lookup failed.
     */
    private final YuvConverter yuvConverter;

    private DeepAR deepAR;

    /**
     * Set true by a start event or any captured frame and false on stop; the render listener drops
     * DeepAR output while it is false.
     */
    private Boolean captureIsRun = false;
    /**
     * True from initDeepAR until unloadDeepAR or shutdownFinished; while false, captured frames
     * skip DeepAR entirely.
     */
    private Boolean deepARIsRun = false;
    /**
     * When true, rendered frames are forwarded and raw frames are held back; when false, the
     * reverse, so for a given value only one stream reaches the source.
     */
    private Boolean deepARFilterIsActive = false;

    private Surface surface;
    private SurfaceTexture surfaceTexture;

    /**
     * Size of the render target, first read from the helper and then kept equal to the rotated
     * size of incoming frames.
     */
    private int textureWidth;
    private int textureHeight;
    private int texture;

    private float[] matrix = new float[16];
    /**
     * Countdown reset to 1 by initSurface. On the first rendered frame it goes 1 to 0, on the
     * second onDeepARReady runs and it goes to -1, and after that neither branch matches, so the
     * effect loads once per surface.
     */
    private int framesBeforeDeepARIsReady = 1;

    /**
     * Grown only when a frame needs more bytes than its capacity, so same-size frames share one
     * allocation.
     */
    private ByteBuffer reusableNV21Buffer;

    /**
     * Timestamp of the last frame passed to DeepAR, stamped onto the rendered frames that come
     * back.
     */
    private long timestamp;

    /**
     * These stay null if the lookup below fails; the getters then throw inside their own try and
     * return 0x0 or null.
     */
    private static Field TEXTURE_WIDTH_FIELD;
    private static Field TEXTURE_HEIGHT_FIELD;
    private static Field YUV_CONVERTER_FIELD;

    // SurfaceTextureHelper does not expose its texture size and converter, so they are read via reflection
    static {
            // Lookups run in order height, width, converter, so a failure leaves that field and
            // every one after it null.
            Field localTextureHeightField = null;
            Field localTextureWidthField = null;
            Field localYuvConverterField = null;
            try {
                localTextureHeightField = SurfaceTextureHelper.class.getDeclaredField("textureHeight");
                localTextureHeightField.setAccessible(true);
                localTextureWidthField = SurfaceTextureHelper.class.getDeclaredField("textureWidth");
                localTextureWidthField.setAccessible(true);
                localYuvConverterField = SurfaceTextureHelper.class.getDeclaredField("yuvConverter");
                localYuvConverterField.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            TEXTURE_HEIGHT_FIELD = localTextureHeightField;
            TEXTURE_WIDTH_FIELD = localTextureWidthField;
            YUV_CONVERTER_FIELD = localYuvConverterField;
    }

    /**
     * Takes the converter from the helper at once, but starts DeepAR only if the parameters ask
     * for it; otherwise initDeepAR can be called later.
     */
    public DeepARWebRTCCaptureObserver(final Context context,
                                       final DeepARParameters deepARParameters,
                                       final DeepARFilterParameters deepARFilterParameters,
                                       final DeepARCommandEmitter deepARCommandEmitter,
                                       final SurfaceTextureHelper surfaceTextureHelper,
                                       final VideoSource video
    ) {
        this.deepARParameters = deepARParameters;
        this.deepARFilterParameters = deepARFilterParameters;
        this.deepARCommandEmitter = deepARCommandEmitter;

        this.surfaceTextureHelper = surfaceTextureHelper;
        this.videoSourceCaptureObserver = video.getCapturerObserver();
        this.yuvConverter = getTextureYuvConverterFromSurfaceTextureHelper(surfaceTextureHelper);

        if (this.deepARParameters.getShouldInitialized()) {
            initDeepAR(context);
        }
    }

    /**
     * A no-op while an instance exists. Passing this as the event listener means initialized()
     * later registers for parameter and command events. deepARIsRun is set right away, without
     * waiting for that callback.
     */
    public void initDeepAR(Context context) {
        if (deepAR != null) {
            return;
        }

        deepAR = new DeepAR(context);
        deepAR.setLicenseKey(deepARParameters.getApiKey());
        deepAR.initialize(context, this);
        deepAR.setFaceDetectionSensitivity(deepARParameters.getFaceDetectionSensitivity());
        deepAR.changeLiveMode(true);

        deepARIsRun = true;
    }

    /**
     * The render surface is detached before release, and the SurfaceTexture and its GL texture are
     * freed together, so the next initSurface starts from scratch.
     */
    public void unloadDeepAR() {
        deepARIsRun = false;
        if (deepAR != null) {
            deepAR.setRenderSurface(null, 0, 0);
            deepAR.release();
            deepAR = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
            GLES20.glDeleteTextures(1, new int[] {texture}, 0);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void onCapturerStarted(final boolean success) {
        captureIsRun = true;
        // Both branches forward the start event; only the first also builds the render surface,
        // and only when DeepAR is running and no surface exists yet.
        if (surface == null && deepARIsRun) {
            initSurface();
            videoSourceCaptureObserver.onCapturerStarted(success);
        } else {
            videoSourceCaptureObserver.onCapturerStarted(success);
        }
    }

    private void initSurface() {
        if (surface != null) {
            return;
        }
        framesBeforeDeepARIsReady = 1;
        // Can be 0x0 if reflection failed; the size check in onFrameCaptured corrects it on the
        // first frame.
        Size size = getTextureSizeFromSurfaceTextureHelper(surfaceTextureHelper);
        textureWidth = size.width;
        textureHeight = size.height;
        texture = GlUtil.generateTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        surfaceTexture = new SurfaceTexture(texture);
        surfaceTexture.setDefaultBufferSize(textureWidth, textureHeight);
        surface = new Surface(surfaceTexture);

        // DeepAR renders into this surface; each rendered frame is forwarded to the video source
        surfaceTexture.setOnFrameAvailableListener(surfaceTexture -> {
            // See framesBeforeDeepARIsReady: the effect is switched on the second frame DeepAR
            // renders into this surface.
            if (framesBeforeDeepARIsReady == 0) {
                onDeepARReady();
                framesBeforeDeepARIsReady--;
            } else if (framesBeforeDeepARIsReady > 0) {
                framesBeforeDeepARIsReady--;
            }

            if (captureIsRun && surfaceTexture != null) {
                // Inside the lambda, this is the enclosing observer, so the lock is on the
                // observer instance.
                synchronized(this) {
                    surfaceTexture.updateTexImage();
                }

                surfaceTexture.getTransformMatrix(matrix);
                // Wraps the OES texture without copying. The release callback is empty because the
                // texture belongs to this class and is deleted in unloadDeepAR.
                final VideoFrame.TextureBuffer buffer = new TextureBufferImpl(
                        textureWidth,
                        textureHeight,
                        VideoFrame.TextureBuffer.Type.OES,
                        texture,
                        RendererCommon.convertMatrixToAndroidGraphicsMatrix(matrix),
                        surfaceTextureHelper.getHandler(),
                        yuvConverter,
                        () -> {}
                );

                // Rotation is 0 because the surface is already sized to the rotated dimensions and
                // the rotation was given to DeepAR in receiveFrame.
                final VideoFrame captureFrame = new VideoFrame(buffer, 0, timestamp);

                if (deepARFilterIsActive) {
                    videoSourceCaptureObserver.onFrameCaptured(captureFrame);
                }

                // Drops this method's reference; a receiver that keeps the frame must have
                // retained it.
                captureFrame.release();
            }
        });

        deepAR.setRenderSurface(surface, textureWidth, textureHeight);
    }

    /**
     * Loads the configured filter, filtersPath plus filter name, into the "mask" slot; nothing is
     * loaded when no filter is set or DeepAR is gone.
     */
    private void onDeepARReady() {
        final String filter = deepARFilterParameters.getFilter();
        if (filter != null &&
                deepAR != null) {
            deepAR.switchEffect("mask", deepARParameters.getFiltersPath() + filter);
        }
    }

    @Override
    public void onCapturerStopped() {
        // The stop is forwarded before teardown; the surface is released too, so a later start
        // rebuilds it.
        captureIsRun = false;
        videoSourceCaptureObserver.onCapturerStopped();
        unloadDeepAR();
    }

    @Override
    public void onFrameCaptured(final VideoFrame frame) {
        captureIsRun = true;
        // Pass-through path: without DeepAR the frame goes straight to the source.
        if (!deepARIsRun) {
            videoSourceCaptureObserver.onFrameCaptured(frame);
            return;
        }

        if (surface == null) {
            // Covers a start event that arrived before DeepAR was running.
            initSurface();
        }

        // Example: the helper reports 640x480 but a frame rotated by 90 has a rotated size of
        // 480x640, so the buffer and DeepAR's render size become 480x640.
        if (textureWidth != frame.getRotatedWidth() || textureHeight != frame.getRotatedHeight()) {
            textureWidth = frame.getRotatedWidth();
            textureHeight = frame.getRotatedHeight();
            surfaceTexture.setDefaultBufferSize(textureWidth, textureHeight);
            deepAR.setRenderSurface(surface, textureWidth, textureHeight);
        }
        VideoFrame.I420Buffer i420Buffer = frame.getBuffer().toI420();
        ByteBuffer nv21Buffer = reusableNV21Buffer;
        // Y plane of w*h bytes plus interleaved chroma of w*h/2; for 640x480 that is 307200 +
        // 153600 = 460800 bytes.
        int nv21Size = i420Buffer.getWidth() * i420Buffer.getHeight() * 3 / 2;
        if (nv21Buffer == null || nv21Buffer.capacity() < nv21Size) {
            nv21Buffer = ByteBuffer.allocateDirect(nv21Size);
            reusableNV21Buffer = nv21Buffer;
        }

        // V and U are passed in swapped slots, so the interleaved chroma comes out V first, which
        // is NV21 order.
        YuvHelper.I420ToNV12(i420Buffer.getDataY(), i420Buffer.getStrideY(),
                i420Buffer.getDataV(), i420Buffer.getStrideV(),
                i420Buffer.getDataU(), i420Buffer.getStrideU(),
                nv21Buffer, i420Buffer.getWidth(), i420Buffer.getHeight());
        ((Buffer) nv21Buffer).clear();

        // Saved before receiveFrame so the render triggered by this input can carry this
        // timestamp.
        timestamp = frame.getTimestampNs();

        deepAR.receiveFrame(nv21Buffer, i420Buffer.getWidth(), i420Buffer.getHeight(), frame.getRotation(), false);

        // DeepAR still processed the frame, but with no filter active the raw frame is what the
        // source gets.
        if (!deepARFilterIsActive) {
            videoSourceCaptureObserver.onFrameCaptured(frame);
        }

        // Releases only the I420 copy; the incoming frame is not released here.
        i420Buffer.release();
    }

    /**
     * Returns 0x0 if either reflective read fails.
     */
    private static Size getTextureSizeFromSurfaceTextureHelper(final SurfaceTextureHelper surfaceTextureHelper) {
        int width = 0;
        int height = 0;
        try {
            width = (Integer) TEXTURE_WIDTH_FIELD.get(surfaceTextureHelper);
            height = (Integer) TEXTURE_HEIGHT_FIELD.get(surfaceTextureHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Size(width, height);
    }

    /**
     * Returns null if the reflective read fails.
     */
    private static YuvConverter getTextureYuvConverterFromSurfaceTextureHelper(final SurfaceTextureHelper surfaceTextureHelper) {
        YuvConverter localYuvConverter = null;
        try {
            localYuvConverter = (YuvConverter) YUV_CONVERTER_FIELD.get(surfaceTextureHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return localYuvConverter;
    }

    @Override
    public void runCommand(DeepARCommandEmitter.Command command) {
        command.run(this, deepAR);
    }

    @Override
    public void onParameterChange(final DeepARFilterParameters.Key key, final Float previousValue, final Float value) {
        if (deepAR == null) {
            return;
        }
        deepAR.changeParameterFloat(key.getGameObject(), key.getComponent(), key.getParameter(), value);

        boolean localFilterIsActive = false;
        for (final Map.Entry<String, Float> values: deepARFilterParameters.getFloatParameters().entrySet()) {
            if (values.getValue() > 0) {
                localFilterIsActive = true;
                break;
            }
        }

        deepARFilterIsActive = localFilterIsActive;
    }

    @Override
    public void onParameterChange(final DeepARFilterParameters.Key key, final Boolean previousValue, final Boolean value) {
        if (deepAR == null) {
            return;
        }

        deepAR.changeParameterBool(key.getGameObject(), key.getComponent(), key.getParameter(), value);
    }

    @Override
    public void onParameterChange(final DeepARFilterParameters.Key key, final DeepARFilterParameters.Vec3Value previousValue, final DeepARFilterParameters.Vec3Value value) {
        if (deepAR == null) {
            return;
        }

        deepAR.changeParameterVec3(key.getGameObject(), key.getComponent(), key.getParameter(), value.getValX(), value.getValY(), value.getValZ());
    }

    @Override
    public void onParameterChange(final DeepARFilterParameters.Key key, final DeepARFilterParameters.Vec4Value previousValue, final DeepARFilterParameters.Vec4Value value) {
        if (deepAR == null) {
            return;
        }

        deepAR.changeParameterVec4(key.getGameObject(), key.getComponent(), key.getParameter(), value.getValX(), value.getValY(), value.getValZ(), value.getValW());
    }

    @Override
    public void onParameterChange(final DeepARFilterParameters.Key key, final Bitmap previousValue, final Bitmap value) {
        if (deepAR == null) {
            return;
        }

        deepAR.changeParameterTexture(key.getGameObject(), key.getComponent(), key.getParameter(), value);
    }

    @Override
    public void shutdownFinished() {
        deepARIsRun = false;
        deepARFilterParameters.unregisterParameterChangeListener(this);
        deepARCommandEmitter.unregisterCommandListener(this);
    }

    @Override
    public void initialized() {
        deepARFilterParameters.registerParameterChangeListener(this);
        deepARCommandEmitter.registerCommandListener(this);
    }

    @Override
    public void effectSwitched(String slot) {
        if (slot != null) {
            boolean localFilterIsActive = false;
            for (final Map.Entry<String, Float> values: deepARFilterParameters.getFloatParameters().entrySet()) {
                final DeepARFilterParameters.Key key = DeepARFilterParameters.Key.fromString(values.getKey());
                final Float value = values.getValue();
                deepAR.changeParameterFloat(key.getGameObject(), key.getComponent(), key.getParameter(), value);
                if (value > 0) {
                    localFilterIsActive = true;
                }
            }

            deepARFilterIsActive = localFilterIsActive;

            for (final Map.Entry<String, Boolean> values: deepARFilterParameters.getBooleanParameters().entrySet()) {
                final DeepARFilterParameters.Key key = DeepARFilterParameters.Key.fromString(values.getKey());
                final Boolean value = values.getValue();
                deepAR.changeParameterBool(key.getGameObject(), key.getComponent(), key.getParameter(), value);
            }

            for (final Map.Entry<String, DeepARFilterParameters.Vec3Value> values: deepARFilterParameters.getVec3Parameters().entrySet()) {
                final DeepARFilterParameters.Key key = DeepARFilterParameters.Key.fromString(values.getKey());
                final DeepARFilterParameters.Vec3Value value = values.getValue();
                deepAR.changeParameterVec3(key.getGameObject(), key.getComponent(), key.getParameter(), value.getValX(), value.getValY(), value.getValZ());
            }

            for (final Map.Entry<String, DeepARFilterParameters.Vec4Value> values: deepARFilterParameters.getVec4Parameters().entrySet()) {
                final DeepARFilterParameters.Key key = DeepARFilterParameters.Key.fromString(values.getKey());
                final DeepARFilterParameters.Vec4Value value = values.getValue();
                deepAR.changeParameterVec4(key.getGameObject(), key.getComponent(), key.getParameter(), value.getValX(), value.getValY(), value.getValZ(), value.getValW());
            }

            for (final Map.Entry<String, Bitmap> values: deepARFilterParameters.getTextureParameters().entrySet()) {
                final DeepARFilterParameters.Key key = DeepARFilterParameters.Key.fromString(values.getKey());
                final Bitmap value = values.getValue();
                deepAR.changeParameterTexture(key.getGameObject(), key.getComponent(), key.getParameter(), value);
            }
        }
    }

    /**
     * The remaining AREventListener callbacks do nothing here.
     */
    @Override
    public void screenshotTaken(Bitmap bitmap) {
    }

    @Override
    public void videoRecordingStarted() {
    }

    @Override
    public void videoRecordingFinished() {
    }

    @Override
    public void videoRecordingFailed() {
    }

    @Override
    public void videoRecordingPrepared() {
    }

    @Override
    public void error(ARErrorType arErrorType, String error) {
    }

    @Override
    public void frameAvailable(Image image) {
    }

    @Override
    public void faceVisibilityChanged(boolean visible) {
    }

    @Override
    public void imageVisibilityChanged(String gameObjectName, boolean visible) {
    }
}
