package com.elvario.cashregister.devices.hugin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.elvario.cashregister.CashRegisterSale;
import com.elvario.cashregister.listeners.CashRegisterConnectionListener;
import com.elvario.cashregister.listeners.CashRegisterSaleListener;

import gmp3.droid.printer.HuginPrinter;

/**
 * Base for the Hugin tasks. It shows a progress dialog that cannot be cancelled for the whole run.
 * Each task creates its own HuginPrinter object; the sale task replaces it with the one
 * HuginConnectTask connected and published.
 */
public abstract class HuginBase<T> extends AsyncTask<CashRegisterSale, Void, T>
{
	HuginPrinter mHuginPrinter;
	protected ProgressDialog mProgressDialog;
	protected Context mContext;
	protected CashRegisterConnectionListener mConnectionListener;
	protected CashRegisterSaleListener mSaleListener;

	/**
	 * Construct on the UI thread with a context that can show a dialog, because the dialog is
	 * created here.
	 */
	HuginBase( Context context)
	{
		mProgressDialog = new ProgressDialog( context);
		mProgressDialog.setCancelable( false);

		mHuginPrinter = new HuginPrinter();

		mContext = context;
	}

	public void setConnectionListener( CashRegisterConnectionListener connectionListener)
	{
		mConnectionListener = connectionListener;
	}

	public void setSaleListener( CashRegisterSaleListener saleListener)
	{
		mSaleListener = saleListener;
	}

	@Override	protected void onPreExecute()
	{
		mProgressDialog.setMessage( getProgressMessage());
		mProgressDialog.show();
	}

	protected abstract String getProgressMessage();

	/**
	 * Subclasses notify their listeners before calling this, so the dialog is dismissed last.
	 */
	@Override	protected void onPostExecute( T result)
	{
		mProgressDialog.dismiss();
	}

	@Override	protected T doInBackground( CashRegisterSale... params)
	{
		return null;
	}
}
