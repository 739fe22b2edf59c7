/*
 * Shared static Bluetooth state that any class can read or overwrite. It holds one adapter
 * reference, two sockets, each with its own connected flag and device address, and one output
 * stream. It also defines three request codes and two fixed service UUIDs.
 */
package com.norriria.mobilecommerce.BT;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.OutputStream;
import java.util.UUID;

public class BThelper {

	public static BluetoothAdapter mBluetoothAdapter = null;
	public static BluetoothSocket btSocket = null;
	public static BluetoothSocket btSocketScan = null;
	public static OutputStream outStream = null;
	public static boolean bts_connected = false;
	public static boolean bts_connected_scan = false;
	public static String addressPrinter = "";
	public static String addressScan = "";

	// Request codes
	public static final int REQUEST_CONNECT_DEVICE = 1;
	public static final int REQUEST_ENABLE_BT = 2;
	/**
	 * These codes are 1, 2 and 3, while IntentRequestCodes uses 1001 and 1002, so results from the
	 * two sets never share a value.
	 */
	public static final int REQUEST_CONNECT_DEVICE_SCAN = 3;

	// SerialPortServiceClass_UUID = 00001101-0000-1000-8000-00805F9B34FB
	public static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// OBEX ObjectPush(OPP) = 0x1105(UUID16)
	public static final UUID MY_UUIDS = UUID
			.fromString("00001105-0000-1000-8000-00805F9B34FB");

}
