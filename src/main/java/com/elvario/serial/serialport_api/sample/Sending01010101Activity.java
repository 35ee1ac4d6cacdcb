/*
 * Writes a 1024-byte buffer filled with 0x55 to the port opened by SerialPortActivity, over and
 * over on a background thread, until the activity is destroyed. Received data is ignored.
 */
package com.elvario.serial.serialport_api.sample;

import android.os.Bundle;

import com.elvario.R;

import java.io.IOException;
import java.util.Arrays;

public class Sending01010101Activity extends SerialPortActivity {

	byte[] mBuffer;
	SendingThread mSendingThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sending01010101);
		
		mBuffer = new byte[1024];
		Arrays.fill(mBuffer, (byte) 0x55); /* ASCII ‘U’ is 01010101 */
		
		// mSerialPort is null when the base class failed to open the port and showed its error
		// dialog, so no sending thread starts.
		if (mSerialPort != null) {
			mSendingThread = new SendingThread();
			mSendingThread.start();
		}
	}

	@Override
	protected void onDestroy() {
		if (mSendingThread != null) {
			mSendingThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	protected void onDataReceived(final byte[] buffer, final int size) {
		
	}

	@Override
	protected void onDataReceived(String _data) {
		
	}

	private class SendingThread extends Thread {
		@Override
		public void run() {
			// The interrupt from onDestroy ends the loop at its next check; a write error or a
			// missing stream ends it immediately.
			while (!isInterrupted()) {
				try {
					if (mOutputStream != null) {
						mOutputStream.write(mBuffer);
					} else {
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}
}
