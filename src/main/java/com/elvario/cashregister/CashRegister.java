/*
 * Defines what a cash register device must offer. A caller stores a Context and the connection and
 * sale listeners through the setters, then calls connect and printSale, and a subclass reports
 * results through those listeners. The setters must run first, because subclasses pass these
 * fields on as they are.
 */
package com.elvario.cashregister;

import android.content.Context;

import com.elvario.cashregister.listeners.CashRegisterConnectionListener;
import com.elvario.cashregister.listeners.CashRegisterSaleListener;
import com.elvario.models.Belge;
import com.elvario.models.Odeme;
import com.elvario.models.Sepet;

import java.util.List;

public abstract class CashRegister
{
	protected Context mContext;
	protected CashRegisterConnectionListener mCashRegisterConnectionListener;
	protected CashRegisterSaleListener mCashRegisterSaleListener;

	public void setContext( Context context)
	{
		mContext = context;
	}

	public void setConnectionListener( CashRegisterConnectionListener connectionListener)
	{
		mCashRegisterConnectionListener = connectionListener;
	}

	public void setSaleListener( CashRegisterSaleListener saleListener)
	{
		mCashRegisterSaleListener = saleListener;
	}

	public abstract void connect();

	public abstract void printSale( Belge bl_belge, List<Sepet> bl_sepet, List<Odeme> bl_odeme);

	public abstract boolean isConnected();
}
