/*
 * Detects shakes from the accelerometer and reports them to one listener. The single instance
 * registers itself for accelerometer events at game rate when built. onSensorChanged keeps the
 * last reading and its time, compares the change against the threshold from AppPrefs, and calls
 * the listener when the threshold is met or exceeded. unregisterSensor stops the events and
 * registerSensor can start them again.
 */
package app.bitmap.effect;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.display.util.AppPrefs;

public class ShakeDetector implements SensorEventListener {

    public interface OnShakeListener {
        /**
         * @param power 触发摇晃的力度阈值
         */
        void onShake(int power);
    }

    private Context context;

    private SensorManager sensorManager;

    private Sensor sensor;

    private OnShakeListener listener;

    private float lastX, lastY, lastZ;
    private long lastUpdateTime;

    public static volatile ShakeDetector instance = null;

    private ShakeDetector(Context context) {
        this.context = context;
        registerSensor();
    }

    /**
     * Double-checked creation on the volatile field; only the context of the first call is kept,
     * and later contexts are ignored.
     */
    public static ShakeDetector getInstance(Context context) {
        if (instance == null) {
            synchronized (ShakeDetector.class) {
                if (instance == null) {
                    instance = new ShakeDetector(context);
                }
            }
        }
        return instance;
    }

    /**
     * 是否可用
     */
    public boolean isAvailable() {
        return sensor != null;
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    /**
     * 注册传感器
     */
    public void registerSensor() {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (this.sensorManager != null) {
            this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null) {
            Logger.logError("shake>> start");
            this.sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);//注册监听器。
        }
    }

    /**
     * 注销传感器
     */
    public void unregisterSensor() {
        Logger.logError("shake>> stop");
        sensorManager.unregisterListener(this, sensor);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - lastUpdateTime;
        // Drops events arriving under 70 ms after the last accepted one, so diffTime is at least
        // 70 and the divisor below stays above zero.
        if (diffTime < 70) return;
        this.lastUpdateTime = currentTime;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float dX = x - this.lastX;
        float dY = y - this.lastY;
        float dZ = z - this.lastZ;

        this.lastX = x;
        this.lastY = y;
        this.lastZ = z;

        // Change per millisecond scaled by 10000: a change of 1.0 over 100 ms gives 1.0 / 100 *
        // 10000 = 100.
        double speed = Math.sqrt(dX * dX + dY * dY + dZ * dZ) / diffTime * 10000;

        if (speed >= AppPrefs.getShakeThreshold()) {
            if (listener != null) {
                // Passes the threshold to the listener, not the measured speed.
                listener.onShake(AppPrefs.getShakeThreshold());
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
