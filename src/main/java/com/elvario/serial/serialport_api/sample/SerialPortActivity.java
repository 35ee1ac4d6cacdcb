/*
 * Base activity that takes the shared serial port from the Application object in onCreate. It
 * starts a ReadThread that polls input every 100 ms and hands data to subclasses through two
 * callbacks: raw chunks and accumulated text. Errors while opening show a dialog that finishes the
 * activity. onDestroy interrupts the reader and asks the application to close the port.
 */
package com.elvario.serial.serialport_api.sample;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elvario.R;
import com.elvario.serial.serialport_api.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public abstract class SerialPortActivity extends Activity {

	protected Application mApplication;
	protected SerialPort mSerialPort;
	protected OutputStream mOutputStream;
	private InputStream mInputStream;
	private ReadThread mReadThread;

	/**
	 * Never cleared, so each onDataReceived(String) receives all text since the activity started.
	 * For example, "AB" and then "C" deliver "AB" and then "ABC".
	 */
	private String readString = "";

	private class ReadThread extends Thread {
		int rec = 0;

		// Reads until no more data is available, then reports the accumulated text
		private int read()
		{
			try {
				byte[] buffer = new byte[4096];
				int size = mInputStream.read(buffer);
				while (size > 0) {
					String data = new String(buffer, 0, size);
					readString += data;
					onDataReceived(buffer, size);
					// Stops once no more bytes are buffered, so one burst of input produces one
					// string callback.
					if (mInputStream.available() <= 0) break;
					size = mInputStream.read(buffer);
				}
				// Called after every read attempt, including one that returned no data.
				onDataReceived(readString);
				return size;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		public void run() {
			super.run();
			// mInputStream is never cleared, so the loop normally ends when onDestroy's interrupt
			// makes sleep throw.
			while(mInputStream != null) {
				read();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * Pressing OK finishes the activity, since it cannot work without a port.
	 */
	private void DisplayError(int resourceId) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("Error");
		b.setMessage(resourceId);
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SerialPortActivity.this.finish();
			}
		});
		b.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (Application) getApplication();
		try {
			mSerialPort = mApplication.getSerialPort();
			mOutputStream = mSerialPort.getOutputStream();
			mInputStream = mSerialPort.getInputStream();

			/* Create a receiving thread */
			mReadThread = new ReadThread();
			mReadThread.start();
		} catch (SecurityException e) {
			DisplayError(R.string.error_security);
		} catch (IOException e) {
			DisplayError(R.string.error_unknown);
		} catch (InvalidParameterException e) {
			DisplayError(R.string.error_configuration);
		}
	}

	protected abstract void onDataReceived(final byte[] buffer, final int size);
	protected abstract void onDataReceived(final String buffer);

	@Override
	protected void onDestroy() {
		// The reader is interrupted before the port is closed.
		if (mReadThread != null) mReadThread.interrupt();
		mApplication.closeSerialPort();
		mSerialPort = null;
		super.onDestroy();
	}
}
