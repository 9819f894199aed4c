/*
 * Watches the device proximity sensor for a DialerActivity and tells it whether something is near
 * or far. startListening registers for the default proximity sensor and remembers its maximum
 * range, and stopListening unregisters. Each reading is compared with that range to call
 * onProximityNear or onProximityFar and to set the shared isNear flag. A second start while
 * registered does nothing.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

final class ProximitySensorListener implements SensorEventListener {
    private final SensorManager sensorManager;
    /**
     * A reading equal to this range, compared at two decimals, counts as far; any other reading
     * counts as near.
     */
    private float maxRange;
    private Sensor proximitySensor;
    /**
     * Static, so the latest state is shared across instances and can be read without a reference
     * to the listener.
     */
    public static boolean isNear = false;
    DialerActivity activity = null;

    ProximitySensorListener(DialerActivity activity) {
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        this.activity = activity;
    }

    final void startListening() {
        // A non-null proximitySensor marks the registered state, which keeps repeated starts from
        // registering twice. On a device without the sensor it stays null, so each start repeats
        // the lookup.
        if (this.sensorManager != null && this.proximitySensor == null) {
            this.proximitySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (this.proximitySensor != null) {
                this.maxRange = this.proximitySensor.getMaximumRange();
                // Rate 3 is SensorManager.SENSOR_DELAY_NORMAL.
                this.sensorManager.registerListener(this, this.proximitySensor, 3);
            }
        }
    }

    final void stopListening() {
        if (this.sensorManager != null && this.proximitySensor != null) {
            this.sensorManager.unregisterListener(this);
            this.proximitySensor = null;
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        // When the voip_broken_proxsensor preference is true, readings are ignored. The preference
        // is read again on every sensor event.
        if (!Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("voip_broken_proxsensor", false))) {
            try {
                if (sensorEvent.values != null && sensorEvent.values.length > 0) {
                    // Rounds to two decimals by scaling by 100. For example, 4.999 becomes 500 and
                    // then 5.0, so it still matches a maximum range of 5.0.
                    double d = ((double) Math.round(sensorEvent.values[0] * 100.00f)) / 100.00;
                    // Example: with a maximum range of 5.0, a reading of 0.0 gives near and a
                    // reading of 5.0 gives far.
                    if (d != ((double) Math.round(this.maxRange * 100.00f)) / 100.00) {
                        //phone close to ear
                        isNear = true;
                        activity.onProximityNear();
                    } else {
                        //phone away from ear
                        isNear = false;
                        activity.onProximityFar();
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
