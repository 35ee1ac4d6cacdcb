package com.elvario.cashregister.listeners;

public interface CashRegisterConnectionListener{
	// Yaz覺c覺 ile ba??lant覺 yap覺ld覺
	public void onCashRegisterConnect();
	
	// Yaz覺c覺 ile ba??lant覺 hatas覺
	public void onCashRegisterConnectError(String errTxt);
}
