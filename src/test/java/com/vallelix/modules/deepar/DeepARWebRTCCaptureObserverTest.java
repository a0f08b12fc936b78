/*
 * Tests DeepARWebRTCCaptureObserver placed between a mocked VideoSource and DeepAR. The
 * VideoSource's CapturerObserver receives whatever the observer passes on, and DeepAR's calls are
 * read back from log lines under the tag DeepAR. Each test starts capture and then feeds I420
 * frames, fires the SurfaceTexture frame-available callback, or changes parameters and emits
 * commands. The shared DeepARFilterParameters and DeepARCommandEmitter carry those changes, so the
 * tests can see what reaches DeepAR and what leaves the observer.
 */
package com.vallelix.modules.deepar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.webrtc.CapturerObserver;
import org.webrtc.JavaI420Buffer;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;

/** Plays the WebRTC camera capture that puts the observer between its capturer and video source. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeepARWebRTCCaptureObserverTest.ShadowGLTextures.class)
public class DeepARWebRTCCaptureObserverTest {

    @Implements(GLES20.class)
    public static class ShadowGLTextures extends ShadowGLES20 {
        /**
         * Records each texture id passed to glDeleteTextures, so a test can check that the
         * observer's texture was deleted.
         */
        static final List<Integer> deleted = new ArrayList<>();

        @Implementation
        protected static void glDeleteTextures(int n, int[] textures, int offset) {
            deleted.add(textures[offset]);
        }
    }

    /**
     * One Key used for both float and boolean values, which live in separate maps.
     */
    private static final DeepARFilterParameters.Key BLUR = new DeepARFilterParameters.Key("Face", "MeshRenderer", "blur");

    private final DeepARFilterParameters filterParameters = new DeepARFilterParameters();
    private final DeepARCommandEmitter commandEmitter = new DeepARCommandEmitter();
    private final CapturerObserver videoSourceObserver = mock(CapturerObserver.class);

    private DeepARWebRTCCaptureObserver startCapture(boolean shouldInitialize) {
        VideoSource videoSource = mock(VideoSource.class);
        // The observer passes frames to this CapturerObserver, so verify calls on
        // videoSourceObserver show what left it.
        when(videoSource.getCapturerObserver()).thenReturn(videoSourceObserver);
        DeepARWebRTCCaptureObserver observer = new DeepARWebRTCCaptureObserver(RuntimeEnvironment.getApplication(),
                new DeepARParameters("licence", "file:///filters/", 1, shouldInitialize), filterParameters, commandEmitter,
                mock(SurfaceTextureHelper.class), videoSource);
        // Reports a successful start, as a capturer does before delivering frames.
        observer.onCapturerStarted(true);
        return observer;
    }

    private static VideoFrame frame(long timestampNs) {
        // A 640x480 I420 frame: the Y plane holds 640x480 bytes at stride 640, and the U and V
        // planes hold 320x240 bytes at stride 320. Rotation is 90 and the release callback is
        // null.
        return new VideoFrame(JavaI420Buffer.wrap(640, 480, ByteBuffer.allocateDirect(640 * 480), 640,
                ByteBuffer.allocateDirect(320 * 240), 320, ByteBuffer.allocateDirect(320 * 240), 320, null), 90, timestampNs);
    }

    private static void renderFrame(DeepARWebRTCCaptureObserver observer) {
        // Reads the observer's private SurfaceTexture through reflection.
        SurfaceTexture surfaceTexture = ReflectionHelpers.getField(observer, "surfaceTexture");
        // postEventFromNative is the static hook through which a SurfaceTexture is told a new
        // frame is available; calling it runs the observer's frame-available listener.
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(surfaceTexture)));
        // Runs whatever the callback posted to the main looper before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> deepARLog() {
        // Keeps only the messages, each of which names a DeepAR call and its arguments.
        return ShadowLog.getLogsForTag("DeepAR").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void filterReplacesRawFramesWithRenderedOnes() {
        DeepARWebRTCCaptureObserver observer = startCapture(true);

        VideoFrame raw = frame(1000L);
        observer.onFrameCaptured(raw);
        // DeepAR received the 640 by 480 frame with rotation 90.
        assertTrue(deepARLog().contains("receiveFrame 640 480 90 false"));
        // With no parameter set, the raw frame also goes on to the video source unchanged.
        verify(videoSourceObserver).onFrameCaptured(raw);

        // Once a parameter is set, the next lines check that a captured frame goes only to DeepAR
        // and leaves after rendering.
        filterParameters.setFloatParameter(BLUR, 0.5f);
        VideoFrame filtered = frame(2000L);
        observer.onFrameCaptured(filtered);
        verify(videoSourceObserver, never()).onFrameCaptured(filtered);

        renderFrame(observer);
        ArgumentCaptor<VideoFrame> sent = ArgumentCaptor.forClass(VideoFrame.class);
        // Two calls in all, the earlier raw frame and the rendered one; getValue returns the last.
        verify(videoSourceObserver, times(2)).onFrameCaptured(sent.capture());
        // The rendered frame has a texture buffer and keeps the captured frame's timestamp of 2000
        // ns.
        assertTrue(sent.getValue().getBuffer() instanceof VideoFrame.TextureBuffer);
        assertEquals(2000L, sent.getValue().getTimestampNs());
    }

    @Test
    public void withoutInitializingFramesPassStraightThrough() {
        // With shouldInitialize false, DeepAR is never called and frames go straight through.
        DeepARWebRTCCaptureObserver observer = startCapture(false);
        VideoFrame raw = frame(1000L);
        observer.onFrameCaptured(raw);

        verify(videoSourceObserver).onFrameCaptured(raw);
        assertTrue(deepARLog().isEmpty());
    }

    @Test
    public void parametersAndCommandsReachDeepARAndStoredOnesAreReappliedOnEffectSwitch() {
        // Set before the observer exists, so these values can only reach DeepAR from the stored
        // maps.
        filterParameters.setFilter("beauty");
        filterParameters.setFloatParameter(BLUR, 0.0f);
        DeepARWebRTCCaptureObserver observer = startCapture(true);

        filterParameters.setBooleanParameter(BLUR, true);
        // A change made after start reaches DeepAR at once.
        assertTrue(deepARLog().contains("changeParameterBool Face MeshRenderer blur true"));
        DeepARWebRTCCaptureObserver[] ran = new DeepARWebRTCCaptureObserver[1];
        // The command runs with this observer as its target, which shows the observer registered
        // itself with the emitter.
        commandEmitter.emitCommand((target, deepAR) -> ran[0] = target);
        assertSame(observer, ran[0]);

        // DeepAR's second rendered frame tells that it is ready for the stored filter.
        observer.onFrameCaptured(frame(1000L));
        renderFrame(observer);
        renderFrame(observer);
        List<String> log = deepARLog();
        // The last three calls load the effect from filtersPath plus the filter name, then apply
        // both stored values, the float before the boolean.
        assertEquals(List.of("switchEffect mask file:///filters/beauty", "changeParameterFloat Face MeshRenderer blur 0.0",
                "changeParameterBool Face MeshRenderer blur true"), log.subList(log.size() - 3, log.size()));
    }

    @Test
    public void stoppingUnloadsDeepARAndUnregistersListeners() {
        DeepARWebRTCCaptureObserver observer = startCapture(true);
        // Stopping is passed on to the video source, releases DeepAR and deletes the observer's GL
        // texture.
        observer.onCapturerStopped();
        verify(videoSourceObserver).onCapturerStopped();
        assertTrue(deepARLog().contains("release"));
        // The id held in the observer's texture field must be among the deleted ones.
        assertTrue(ShadowGLTextures.deleted.contains((int) ReflectionHelpers.getField(observer, "texture")));

        // Any DeepAR call after this point would grow the log, so an unchanged size shows the
        // observer left both listener lists.
        int logged = deepARLog().size();
        filterParameters.setFloatParameter(BLUR, 0.5f);
        commandEmitter.emitCommand((target, deepAR) -> deepAR.changeLiveMode(false));
        assertEquals(logged, deepARLog().size());
    }
}
