/*
 * Holds the chosen filter name and, for each value type, a map from a Key's string to the last
 * value set. Every typed setter goes through setParameter, which stores the value. It then tells
 * each registered ChangeEventListener the key, the value it replaced and the new one, using the
 * listener overload that matches the type. The maps are handed out live for reading all stored
 * values.
 */
package com.vallelix.modules.deepar;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The filter to show and the values of its parameters, kept by the string form of their Key so
 * that a newly switched effect can be given all of them again.
 */
public class DeepARFilterParameters {
    public interface ChangeEventListener {
        void onParameterChange(Key key, Float previousValue, Float value);

        void onParameterChange(Key key, Boolean previousValue, Boolean value);

        void onParameterChange(Key key, Vec3Value previousValue, Vec3Value value);

        void onParameterChange(Key key, Vec4Value previousValue, Vec4Value value);

        void onParameterChange(Key key, Bitmap previousValue, Bitmap value);
    }

    /**
     * Lets the one generic setParameter call the typed ChangeEventListener overload chosen by each
     * setter.
     */
    private interface Notifier<T> {
        void notify(ChangeEventListener listener, Key key, T previousValue, T value);
    }

    public static class Key {
        /**
         * Joins the three parts in toString and splits them again in fromString.
         */
        private static final String SEPARATOR = "|";

        private final String gameObject;
        private final String component;
        private final String parameter;

        public Key(final String gameObject, final String component, final String parameter) {
            this.gameObject = gameObject;
            this.component = component;
            this.parameter = parameter;
        }

        public static Key fromString(final String key) {
            // Splits on a literal "|" at most twice, so "Face|MeshRenderer|blur" gives Face,
            // MeshRenderer and blur, and the parameter may itself contain "|". Fewer than three
            // parts throw ArrayIndexOutOfBoundsException.
            final String[] parts = key.split("\\" + SEPARATOR, 3);
            return new Key(parts[0], parts[1], parts[2]);
        }

        public String getGameObject() {
            return gameObject;
        }

        public String getComponent() {
            return component;
        }

        public String getParameter() {
            return parameter;
        }

        @Override
        public String toString() {
            // Key defines no equals or hashCode, so the maps find equal keys through this string.
            return gameObject + SEPARATOR + component + SEPARATOR + parameter;
        }
    }

    public static class Vec3Value {
        private final float valX;
        private final float valY;
        private final float valZ;

        public Vec3Value(final float valX, final float valY, final float valZ) {
            this.valX = valX;
            this.valY = valY;
            this.valZ = valZ;
        }

        public float getValX() {
            return valX;
        }

        public float getValY() {
            return valY;
        }

        public float getValZ() {
            return valZ;
        }
    }

    /**
     * A Vec4Value is also a Vec3Value, but setVec4Parameter stores it in vec4Parameters and
     * reports it through the Vec4Value overload.
     */
    public static class Vec4Value extends Vec3Value {
        private final float valW;

        public Vec4Value(final float valX, final float valY, final float valZ, final float valW) {
            super(valX, valY, valZ);
            this.valW = valW;
        }

        public float getValW() {
            return valW;
        }
    }

    private final List<ChangeEventListener> listeners = new ArrayList<>();
    /**
     * There is one map per value type, so the same Key can hold a float and a boolean at once, as
     * the tests do for blur.
     */
    private final Map<String, Float> floatParameters = new HashMap<>();
    private final Map<String, Boolean> booleanParameters = new HashMap<>();
    private final Map<String, Vec3Value> vec3Parameters = new HashMap<>();
    private final Map<String, Vec4Value> vec4Parameters = new HashMap<>();
    private final Map<String, Bitmap> textureParameters = new HashMap<>();

    /**
     * Null until setFilter is called; changing it notifies no listener.
     */
    private String filter;

    public String getFilter() {
        return filter;
    }

    public void setFilter(final String filter) {
        this.filter = filter;
    }

    /**
     * Returns the live map, so writing through it changes the stored values without notifying any
     * listener.
     */
    public Map<String, Float> getFloatParameters() {
        return floatParameters;
    }

    public Map<String, Boolean> getBooleanParameters() {
        return booleanParameters;
    }

    public Map<String, Vec3Value> getVec3Parameters() {
        return vec3Parameters;
    }

    public Map<String, Vec4Value> getVec4Parameters() {
        return vec4Parameters;
    }

    public Map<String, Bitmap> getTextureParameters() {
        return textureParameters;
    }

    public void setFloatParameter(final Key key, final Float value) {
        // With T as Float, the method reference resolves to the Float overload; every typed setter
        // below works the same way for its own type.
        setParameter(floatParameters, key, value, ChangeEventListener::onParameterChange);
    }

    public void setBooleanParameter(final Key key, final Boolean value) {
        setParameter(booleanParameters, key, value, ChangeEventListener::onParameterChange);
    }

    public void setVec3Parameter(final Key key, final Vec3Value value) {
        setParameter(vec3Parameters, key, value, ChangeEventListener::onParameterChange);
    }

    public void setVec4Parameter(final Key key, final Vec4Value value) {
        setParameter(vec4Parameters, key, value, ChangeEventListener::onParameterChange);
    }

    public void setTextureParameter(final Key key, final Bitmap value) {
        setParameter(textureParameters, key, value, ChangeEventListener::onParameterChange);
    }

    private <T> void setParameter(final Map<String, T> parameters, final Key key, final T value, final Notifier<T> notifier) {
        // put returns the replaced value, or null when the key is new, so listeners see null as
        // previousValue on the first set.
        final T previousValue = parameters.put(key.toString(), value);
        // Listeners run in registration order, even when the new value equals the old one.
        for (final ChangeEventListener listener : listeners) {
            notifier.notify(listener, key, previousValue, value);
        }
    }

    public void registerParameterChangeListener(final ChangeEventListener listener) {
        // There is no duplicate check, so a listener added twice is notified twice.
        listeners.add(listener);
    }

    public void unregisterParameterChangeListener(final ChangeEventListener listener) {
        listeners.remove(listener);
    }
}
