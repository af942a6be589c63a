/*
 * Sorts a Bluetooth device into a coarse type from its reported Bluetooth class. Any audio/video
 * major class counts as HEADPHONES, any wearable major class as SMARTWATCH, and every other class
 * as OTHER. A null device, a missing class, or a SecurityException while reading the class gives
 * UNKNOWN.
 */
package com.zenbedor.ui.music.service;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

public class DeviceIdentifier {
    public enum DeviceType {
        HEADPHONES, SMARTWATCH, OTHER, UNKNOWN
    }

    public static DeviceType getDeviceType(BluetoothDevice device) {
        if (device == null) return DeviceType.UNKNOWN;
        BluetoothClass btClass;
        try {
            btClass = device.getBluetoothClass();
        } catch (SecurityException e) {
            // On Android, reading the class needs Bluetooth permission, so a denial is reported as
            // UNKNOWN instead of being thrown to the caller.
            return DeviceType.UNKNOWN;
        }
        if (btClass == null) return DeviceType.UNKNOWN;

        int majorClass = btClass.getMajorDeviceClass();
        if (majorClass == BluetoothClass.Device.Major.AUDIO_VIDEO) {
            return DeviceType.HEADPHONES;
        } else if (majorClass == BluetoothClass.Device.Major.WEARABLE) {
            int deviceClass = btClass.getDeviceClass();
            if (deviceClass == BluetoothClass.Device.WEARABLE_WRIST_WATCH) {
               return DeviceType.SMARTWATCH;
            }
            return DeviceType.SMARTWATCH; // Treat all wearables as smartwatches
        }
        return DeviceType.OTHER;
    }
}
