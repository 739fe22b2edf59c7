/*
 * Fills one list with the bonded devices first, then appends the devices that discovery reports.
 * Discovery results arrive through a receiver registered for ACTION_FOUND. Discovery starts in
 * onCreate and is cancelled on a tap or in onDestroy. Each row holds the name and the address on
 * two lines, and the tap handler cuts the address back out of that text.
 */
package com.norriria.mobilecommerce;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the paired Bluetooth devices and those found by discovery. A tap returns the device's
 * address in EXTRA_DEVICE_ADDRESS with RESULT_OK; SettingsFragment keeps it as the printer or
 * scanner address.
 */
public class DeviceListActivity extends Activity {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter btAdapter = null;
	private ArrayAdapter<String> devices = null;

	// Найденное устройство добавляется в список один раз
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// This row text is built the same way as for bonded devices, so getPosition finds a
			// paired device that discovery reports again and it is not listed twice.
			String item = device.getName() + "\n" + device.getAddress();
			if (devices.getPosition(item) < 0)
				devices.add(item);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		setTitle("Выберите устройство");
		// Set first so that leaving with Back, without a tap, reports RESULT_CANCELED to the
		// caller.
		setResult(RESULT_CANCELED);

		devices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView lv = (ListView) findViewById(R.id.paired_devices);
		lv.setAdapter(devices);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The scan is stopped as soon as a choice is made, before the result is handed
				// back.
				btAdapter.cancelDiscovery();
				// The address is the last line of the item
				String item = devices.getItem(position);
				Intent intent = new Intent();
				// For an item "Printer\nAB:CD" the index of '\n' plus one starts the substring at
				// "AB:CD", so only the address text after the last newline is returned.
				intent.putExtra(EXTRA_DEVICE_ADDRESS, item.substring(item.lastIndexOf('\n') + 1));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		btAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : btAdapter.getBondedDevices())
			devices.add(device.getName() + "\n" + device.getAddress());

		// The receiver is registered before startDiscovery, so no ACTION_FOUND broadcast from this
		// scan is missed. onDestroy unregisters it.
		registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		btAdapter.startDiscovery();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Discovery is cancelled here too, because leaving without a tap never reaches the cancel
		// in the click handler.
		btAdapter.cancelDiscovery();
		unregisterReceiver(receiver);
	}
}
