/*
 * Callback contract that reports four adapter-state changes and one connection, which carries the
 * device name and MAC address.
 */
package com.norriria.mobilecommerce.BT;

public interface IBluetoothServiceEventReceiver {

    void bluetoothEnabled();

    void bluetoothDisabled();

    void bluetoothEnabling();

    void bluetoothDisabling();

    void connectedTo(String deviceName, String macAddress);
}
