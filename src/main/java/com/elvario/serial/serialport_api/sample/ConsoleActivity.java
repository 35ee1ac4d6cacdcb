/*
 * Manual test screen for the communicators. The spinner lists COM1–COM4 plus the serial numbers of
 * attached USB adapters. Turning the switch on builds a communicator through the factory for the
 * selected entry, opens it, and polls every 1000 ms, appending received text to the EditText.
 * Turning it off closes the port. Two buttons send fixed strings, and the spinner is disabled
 * while connected so the selection cannot change under an open port.
 */
package com.elvario.serial.serialport_api.sample;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.elvario.R;
import com.elvario.serial.communicator.SerialCommunicator;
import com.elvario.serial.communicator.SerialCommunicatorFactory;

import java.util.HashMap;

public class ConsoleActivity extends Activity {

	EditText mReception;
	Button tart;
	Button yazdir;
	Spinner spinner;
	Switch controller;
	private SerialCommunicator serialPort;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.console);

		spinner = (Spinner) findViewById(R.id.spinner); 
        
		mReception = (EditText) findViewById(R.id.EditTextReception);
		tart = (Button) findViewById(R.id.tart);
		yazdir = (Button) findViewById(R.id.yazdir);
		controller = (Switch) findViewById(R.id.controller);
		// The buttons start disabled because serialPort stays null until the switch is turned on.
		yazdir.setEnabled(false);
		tart.setEnabled(false);

		tart.setOnClickListener((v) -> {
				serialPort.write(";001R\r\n");
		});

		yazdir.setOnClickListener((v)-> {
				serialPort.write("Example Test\r\n");
		});

		controller.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if(isChecked){
				dinle();
			} else {
				// close() also stops the polling loop in both communicators.
				serialPort.close();
				yazdir.setEnabled(false);
				tart.setEnabled(false);
				spinner.setEnabled(true);
			}
		});

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, android.R.id.text1);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerArrayAdapter.add("COM1");
		spinnerArrayAdapter.add("COM2");
		spinnerArrayAdapter.add("COM3");
		spinnerArrayAdapter.add("COM4");

		// USB serial numbers are added after the COM entries. Devices still lacking permission
		// only get a request and are not listed until the screen is created again.
		usbDevices(spinnerArrayAdapter);

		spinner.setAdapter(spinnerArrayAdapter);

	}

	@Override
	protected void onDestroy() {
		// serialPort is null if the switch was never turned on.
		if (serialPort != null) serialPort.close();
		super.onDestroy();
	}

	private void dinle()
	{


		// The controls are switched before open() runs. A failed open() shows up only as the
		// onError toast, and startLoop then does nothing because isOpen() is false.
		yazdir.setEnabled(true);
		tart.setEnabled(true);
		spinner.setEnabled(false);
		serialPort =
				new SerialCommunicatorFactory().factory(
						spinner.getSelectedItem().toString(),
						new SerialCommunicator.CommunicatorListener()
						{

							@Override
							public void onError(int code, String message) {
								Toast.makeText(ConsoleActivity.this, message, Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onReceive(String data, SerialCommunicator port) {
								// Both communicators already post onReceive to the main thread, so
								// runOnUiThread runs the block immediately.
								ConsoleActivity.this.runOnUiThread(() -> {
									if (mReception != null) {
										mReception.append("New Data:\n");
										mReception.append(data);
									}
								});
							}
						});
						serialPort.open();
						serialPort.startLoop(1000);

	}
	public void usbDevices(ArrayAdapter<String> spinnerArrayAdapter)
	{
		final String ACTION_USB_PERMISSION = "com.elvario.USB_PERMISSION";
		UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		for (UsbDevice device : deviceList.values()) {
			if(device.getVendorId() == 1027 )
			{
				int productId = device.getProductId();
			}
		}

		// Uses the same vendor and product IDs as SerialCommunicatorJava, so the listed entries
		// are the strings its lookup compares against.
		for (UsbDevice device : deviceList.values()) {
			if (device.getVendorId() == 1027 && device.getProductId() == 24577) {
				PendingIntent mPermissionIntent = PendingIntent.getBroadcast(this, 0,
						new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
				if (manager.hasPermission(device)) {
					UsbDeviceConnection conn = manager.openDevice(device);
					// openDevice can return null; that device is then skipped.
					if (conn == null) continue;
					// Uses the same "cache" placeholder for devices without a serial as
					// SerialCommunicatorJava, so choosing that entry finds the device.
					String serial = conn.getSerial() == null ? "cache":conn.getSerial();
					conn.close();
					spinnerArrayAdapter.add(serial);
				} else {
					manager.requestPermission(device, mPermissionIntent);
				}
			}
		}

	}
}
