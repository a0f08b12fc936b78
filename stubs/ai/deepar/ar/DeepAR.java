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

    public void setLicenseKey(String key) {
        licenseKey = key;
    }

    public void initialize(Context context, AREventListener listener) {
        this.listener = listener;
        Log.i(TAG, "initialize");
        listener.initialized();
    }

    public void setFaceDetectionSensitivity(int sensitivity) {
        Log.i(TAG, "setFaceDetectionSensitivity " + sensitivity);
    }

    public void changeLiveMode(boolean liveMode) {
        Log.i(TAG, "changeLiveMode " + liveMode);
    }

    public void setRenderSurface(Surface surface, int width, int height) {
        Log.i(TAG, "setRenderSurface " + (surface != null) + " " + width + "x" + height);
    }

    public void receiveFrame(ByteBuffer frame, int width, int height, int orientation, boolean mirror) {
        Log.i(TAG, "receiveFrame " + width + "x" + height + " " + orientation);
    }

    public void switchEffect(String slot, String path) {
        Log.i(TAG, "switchEffect " + slot + " " + path);
        listener.effectSwitched(slot);
    }

    public void changeParameterFloat(String gameObject, String component, String parameter, float value) {
        Log.i(TAG, "changeParameterFloat " + gameObject + " " + component + " " + parameter + " " + value);
    }

    public void changeParameterBool(String gameObject, String component, String parameter, boolean value) {
        Log.i(TAG, "changeParameterBool " + gameObject + " " + component + " " + parameter + " " + value);
    }

    public void changeParameterVec3(String gameObject, String component, String parameter, float x, float y, float z) {
        Log.i(TAG, "changeParameterVec3 " + gameObject + " " + component + " " + parameter + " " + x + " " + y + " " + z);
    }

    public void changeParameterVec4(String gameObject, String component, String parameter, float x, float y, float z, float w) {
        Log.i(TAG, "changeParameterVec4 " + gameObject + " " + component + " " + parameter + " " + x + " " + y + " " + z + " " + w);
    }

    public void changeParameterTexture(String gameObject, String component, String parameter, Bitmap image) {
        Log.i(TAG, "changeParameterTexture " + gameObject + " " + component + " " + parameter + " " + image.getWidth() + "x" + image.getHeight());
    }

    public void release() {
        Log.i(TAG, "release");
        listener.shutdownFinished();
    }
}
