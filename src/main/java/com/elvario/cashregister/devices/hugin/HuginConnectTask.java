/*
 * Connects to the cash register in the background in two steps: a TCP connection to the configured
 * IP, then a device connect using the configured sicil number. Only when both succeed does it
 * publish its HuginPrinter as the shared instance. The result goes to the connection listener on
 * the main thread, with mError carrying the failure message.
 */
package com.elvario.cashregister.devices.hugin;

import android.content.Context;
import android.util.Log;

import com.elvario.cashregister.CashRegisterSale;
import com.elvario.utils.WebpossAyar;

import gmp3.droid.printer.DeviceInfo;
import gmp3.droid.printer.HuginPrinter;

public class HuginConnectTask extends HuginBase<Boolean>
{
	private String mDeviceIp;
	private static final String TAG = HuginConnectTask.class.getSimpleName();
	/**
	 * Default failure message, replaced only when the IP or sicil number setting is missing, so a
	 * failed TCPConnect or Connect call reports this one.
	 */
	private String mError = "Yazarkasaya bağlanılamadı.";

	public HuginConnectTask( Context context)
	{
		super( context);

		mDeviceIp = WebpossAyar.get( WebpossAyar.YAZARKASA, null);
	}

	@Override	protected Boolean doInBackground( CashRegisterSale... params)
	{
		Log.d( TAG, "doInBackground");

		if ( connectHuginPrinterWithTcp())
		{
			if ( connectHuginPrinter())
			{
				Log.d( TAG, "Connect Succeed");

				// Publishing here makes HuginT300.isConnected return true and is what
				// HuginPrintSaleTask picks up in its constructor.
				HuginPrinter.setInstance( mHuginPrinter);

				return true;
			}
			else
			{
				Log.d( TAG, "Connect Failed");

				return false;
			}
		}
		else
		{
			Log.d( TAG, "TCPConnect Failed");

			return false;
		}
	}

	private boolean connectHuginPrinterWithTcp()
	{
		if( mDeviceIp != null && !mDeviceIp.isEmpty())
			return mHuginPrinter.TCPConnect( mDeviceIp, 4444);
		else
		{
			mError = "Yazarkasa IP'si tanımlanmamış";
			return false;
		}
	}

	private boolean connectHuginPrinter()
	{
		String sicilNo = WebpossAyar.get( WebpossAyar.YAZARKASA_SICIL_NO, null);

		if ( sicilNo != null && sicilNo.isEmpty() == false)
		{
			Log.d( TAG, "connectHuginPrinter");

			DeviceInfo deviceInfo = new DeviceInfo();

			deviceInfo.Brand = "HUGIN";
			deviceInfo.IP = mDeviceIp;
			deviceInfo.Model = "T300";
			deviceInfo.Port = 4444;
			deviceInfo.TerminalNo = sicilNo;
			deviceInfo.Version = "";
			deviceInfo.SerialNum = "";

			return mHuginPrinter.Connect( deviceInfo, deviceInfo.TerminalNo, "");
		}
		else
		{
			mError = "Sicil numarası bulunamadı.";

			return false;
		}
	}

	@Override	protected void onPostExecute( Boolean result)
	{
		Log.d( TAG, "onPostExecute");

		// The connection listener must be set before execute, since both branches call it.
		if ( result == true)
			mConnectionListener.onCashRegisterConnect();
		else
			mConnectionListener.onCashRegisterConnectError( mError);

		super.onPostExecute( result);
	}

	@Override	protected String getProgressMessage()
	{
		return "Yazarkasaya bağlanılıyor...";
	}
}
