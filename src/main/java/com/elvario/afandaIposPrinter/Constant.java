/*
 * Shared static values: a context set by ConsoleIposSeriTest and a charset name.
 */
package com.elvario.afandaIposPrinter;

import android.content.Context;

public class Constant {


    public static 	Context M_CONTEXT;

	public static final String ENCODING = "GBK";

}
