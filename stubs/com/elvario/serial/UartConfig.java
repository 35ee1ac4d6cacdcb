// Stand-in for the FTDI UART driver's UartConfig (not served): the line settings given to
// UartFtdi.setUartConfig.
package com.elvario.serial;

public class UartConfig {
    public final int baudrate;
    public final int dataBits;
    public final int stopBits;
    public final int parity;
    public final boolean dtrOn;
    public final boolean rtsOn;

    public UartConfig(int baudrate, int dataBits, int stopBits, int parity, boolean dtrOn, boolean rtsOn) {
        this.baudrate = baudrate;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
        this.dtrOn = dtrOn;
        this.rtsOn = rtsOn;
    }
}
