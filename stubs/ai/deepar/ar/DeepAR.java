// Stand-in for the DeepAR SDK, a native AR renderer: it renders nothing and checks no licence
// key. It writes what it is handed to the log and calls its listener back as the SDK does.
package ai.deepar.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

public class DeepAR {
    private static final String TAG = "DeepAR";

    private String licenseKey;
    private AREventListener listener;

    public DeepAR(Context context) {
    }

    private static void log(String call, Object... arguments) {
        StringBuilder message = new StringBuilder(call);
        for (Object argument : arguments) {
            message.append(' ').append(argument);
        }
        Log.i(TAG, message.toString());
    }

    public void setLicenseKey(String key) {
        licenseKey = key;
    }

    public void initialize(Context context, AREventListener listener) {
        this.listener = listener;
        log("initialize");
        listener.initialized();
    }

    public void setFaceDetectionSensitivity(int sensitivity) {
        log("setFaceDetectionSensitivity", sensitivity);
    }

    public void changeLiveMode(boolean liveMode) {
        log("changeLiveMode", liveMode);
    }

    public void setRenderSurface(Surface surface, int width, int height) {
        log("setRenderSurface", surface, width, height);
    }

    /**
     * Only the sizes, orientation and mirror flag reach the log. The frame buffer is never read,
     * whereas the DeepAR SDK takes the camera pixels from it.
     */
    public void receiveFrame(ByteBuffer frame, int width, int height, int orientation, boolean mirror) {
        log("receiveFrame", width, height, orientation, mirror);
    }

    public void switchEffect(String slot, String path) {
        log("switchEffect", slot, path);
        listener.effectSwitched(slot);
    }

    public void changeParameterFloat(String gameObject, String component, String parameter, float value) {
        log("changeParameterFloat", gameObject, component, parameter, value);
    }

    public void changeParameterBool(String gameObject, String component, String parameter, boolean value) {
        log("changeParameterBool", gameObject, component, parameter, value);
    }

    public void changeParameterVec3(String gameObject, String component, String parameter, float x, float y, float z) {
        log("changeParameterVec3", gameObject, component, parameter, x, y, z);
    }

    public void changeParameterVec4(String gameObject, String component, String parameter, float x, float y, float z, float w) {
        log("changeParameterVec4", gameObject, component, parameter, x, y, z, w);
    }

    public void changeParameterTexture(String gameObject, String component, String parameter, Bitmap image) {
        log("changeParameterTexture", gameObject, component, parameter, image);
    }

    public void release() {
        log("release");
        listener.shutdownFinished();
    }
}
