/*
 * Drives the Hugin T300 by starting background tasks. connect runs a HuginConnectTask unless a
 * shared HuginPrinter instance already exists, and printSale runs a HuginPrintSaleTask, which uses
 * that shared instance. Both hand the stored Context and listeners to the task.
 */
package com.elvario.cashregister.devices;

import android.util.Log;

import com.elvario.cashregister.CashRegister;
import com.elvario.cashregister.CashRegisterSale;
import com.elvario.cashregister.devices.hugin.HuginConnectTask;
import com.elvario.cashregister.devices.hugin.HuginPrintSaleTask;
import com.elvario.models.Belge;
import com.elvario.models.Odeme;
import com.elvario.models.Sepet;

import gmp3.droid.printer.HuginPrinter;

import java.util.List;

public class HuginT300 extends CashRegister
{
	private static final String TAG = HuginT300.class.getSimpleName();

	@Override
	public void connect()
	{
		Log.d(TAG, "connect");

		// This checks whether a printer instance is already stored, without querying the device.
		// If one is, the listener is notified at once and the background connect is skipped.
		if (isConnected())
			mCashRegisterConnectionListener.onCashRegisterConnect();
		else
		{
			HuginConnectTask connectTask = new HuginConnectTask(mContext);

			connectTask.setConnectionListener(mCashRegisterConnectionListener);
			connectTask.setSaleListener(mCashRegisterSaleListener);
			connectTask.execute();
		}
	}

	@Override
	public void printSale(Belge bl_belge, List<Sepet> bl_sepet, List<Odeme> bl_odeme)
	{
		// The three arguments are wrapped to fit the single varargs parameter of
		// AsyncTask.execute; no connection check happens here.
		CashRegisterSale sale = new CashRegisterSale(bl_belge, bl_sepet, bl_odeme);

		HuginPrintSaleTask saleTask = new HuginPrintSaleTask(mContext);

		saleTask.setConnectionListener(mCashRegisterConnectionListener);
		saleTask.setSaleListener(mCashRegisterSaleListener);
		saleTask.execute(sale);
	}

	@Override
	public boolean isConnected()
	{
		// The instance becomes non-null once HuginConnectTask publishes it after both connect
		// steps succeed.
		return HuginPrinter.getInstance() != null;
	}
}
