package com.elvario.cashregister;

import android.content.Context;

import com.elvario.cashregister.devices.HuginT300;

public class CashRegisterFactory {

    /** The driver for the model, or null for an unknown model. */
    public static CashRegister init(String model, Context context) {
        if ("HuginT300".equals(model)) {
            CashRegister cashRegister = new HuginT300();
            cashRegister.setContext(context);
            return cashRegister;
        }
        return null;
    }
}
