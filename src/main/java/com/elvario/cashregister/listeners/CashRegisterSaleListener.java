package com.elvario.cashregister.listeners;

public interface CashRegisterSaleListener{
	// Sale tamamland覺, fi?e bas?ld???
	public void onSaleComplete();
	
	// Sale hatas?
	public void onSaleError(String errTxt);
}
