// Stand-in for the Hugin GMP3 SDK's DeviceInfo (vendor jar, not served): the register's identity that
// HuginConnectTask fills in and the HuginPrinter stand-in keeps on Connect.
package gmp3.droid.printer;

public class DeviceInfo {
    public String Brand;
    public String IP;
    public String Model;
    public String TerminalNo;
    public String Version;
    public String SerialNum;
    public int Port;
}
