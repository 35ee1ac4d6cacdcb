/*
 * Bundles one Belge with its Sepet and Odeme lists so that a sale can travel as the single
 * parameter of a background task; the lists are stored and returned as given.
 */
package com.elvario.cashregister;

import com.elvario.models.Belge;
import com.elvario.models.Odeme;
import com.elvario.models.Sepet;

import java.util.List;

public class CashRegisterSale
{
	private Belge mBelge;
	private List<Sepet> mSepetList;
	private List<Odeme> mOdemeler;

	public CashRegisterSale( Belge belge, List<Sepet> sepetList, List<Odeme> odemeler)
	{
		mBelge = belge;
		mSepetList = sepetList;
		mOdemeler = odemeler;
	}

	public Belge getBelge()
	{
		return mBelge;
	}

	public List<Sepet> getSepetList()
	{
		return mSepetList;
	}

	public List<Odeme> getOdemeler()
	{
		return mOdemeler;
	}
}
