/*
 * Drives up to four USB serial adapters through the Android USB host API, each held in a fixed
 * slot whose index is the public device number. enumerate matches attached devices against a list
 * of "VVVV:PPPP" strings and requests permission where needed. On permission, a background thread
 * claims an interface, records its endpoints and fills the first free slot of the parallel slot
 * arrays. Opening a slot runs chipset setup through vendor control transfers, programs the line
 * coding and, when the software queue is enabled, starts a thread that polls bulk-in data into a
 * queue for read to drain. write sends straight to bulk-out, a receiver clears slots on detach,
 * and the GPIO methods read, modify and write device registers.
 */
package tw.com.prolific.pl2303multilib;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class PL2303MultiLib {
	
    private static final String TAG = "PL2303MultiLib";
    /**
     * Request-type bytes follow the USB setup-packet layout: 0xC0 is a device-to-host vendor
     * request, 0x40 a host-to-device vendor request, and 0x21 and 0xA1 are class requests to and
     * from an interface. They pair with the request codes below in every controlTransfer call in
     * this class.
     */
    private static final int VENDOR_READ_REQUEST_TYPE = 0xc0;
    private static final int VENDOR_READ_REQUEST = 0x01;
    private static final int VENDOR_WRITE_REQUEST_TYPE = 0x40;    
    private static final int VENDOR_WRITE_REQUEST = 0x01;    
    private static final int SET_LINE_REQUEST_TYPE = 0x21;
    private static final int SET_LINE_REQUEST = 0x20;
    private static final int GET_LINE_REQUEST_TYPE = 0xa1;
    private static final int GET_LINE_REQUEST = 0x21;
    private static final int BREAK_REQUEST_TYPE = 0x21;
    private static final int BREAK_REQUEST = 0x23;    
    /**
     * One size drives three limits: the scratch buffer of each bulk transfer, the largest chunk
     * write sends in one transfer, and the capacity of each slot's read queue.
     */
    private static final int RDWRBUF_SIZE = 4 * 1024; //Max Read/Write buffer
    /**
     * Checked in setupUART only when the stored chip type is 0.
     */
    private static final int MAX_BAUDRARE = 1228800;
    
    /**
     * Length of every per-slot array. A new device fills the lowest free slot, and slots are never
     * compacted, so indexes stay stable while other devices come and go.
     */
    private static final int MAX_DEVICE_COUNT = 4;
    
    public static final int BAUD0 = 0;	
	public static final int BAUD75 = 75;	
	public static final int BAUD150 = 150;	
	public static final int BAUD300 = 300;	
	public static final int BAUD600 = 600;
	public static final int BAUD1200 = 1200;
	public static final int BAUD1800 = 1800;
	public static final int BAUD2400 = 2400;
	public static final int BAUD4800 = 4800;
	public static final int BAUD9600 = 9600;
	public static final int BAUD14400 = 14400;
	public static final int BAUD19200 = 19200;
	public static final int BAUD38400 = 38400;
	public static final int BAUD57600 = 57600;
	public static final int BAUD115200 = 115200;
	public static final int BAUD230400 = 230400;
	public static final int BAUD460800 = 460800;
	public static final int BAUD614400 = 614400;	
	public static final int BAUD921600 = 921600;
	public static final int BAUD1228800 = 1228800;
	public static final int BAUD2457600 = 2457600;
	public static final int BAUD3000000 = 3000000;
	public static final int BAUD6000000 = 6000000;	

    private int mPL2303Type = 0;
    
    /**
     * Type codes stored in UsbDeviceInfo by InitUARTChipset and checkPL2303ChipType. InitDevice
     * accepts only PL2303HXDTYPE, so every other code makes an open fail.
     */
    private final int PL2303HXATYPE = 2;
    private final int PL2303HXCTYPE = 3;
    private final int PL2303HXDTYPE = 4;
    private final int PL2303TATYPE = 5;
    private final int PL2303TBTYPE = 6;
    private final int PL2303SATYPE = 7;
    private final int PL2303EATYPE = 8;
    private final int PL2303RATYPE = 9;    
    
    /**
     * One 7-byte line-coding buffer shared by all slots: bytes 0-3 hold the baud rate least
     * significant byte first, byte 4 the stop bits, byte 5 the parity and byte 6 the data bits.
     * Calls to setupUART for different devices from different threads would share it.
     */
    private byte[] mPortSetting = new byte[7];
    
    Context mContext;    
    private UsbManager mManager;    
    private String ACTION_USB_PERMISSION;
    /**
     * Entries must use the exact form built by String.format("%04X:%04X"): four uppercase hex
     * digits, a colon, four more. Any other spelling never matches.
     */
    private ArrayList<String> VID_PID = new ArrayList<String>();
    /**
     * The match loops read this cached count, not VID_PID.size(), so every change to the list must
     * refresh it, as Add_NewVIDPID and release do.
     */
    private int iDevVPListCnt;
    /**
     * Set on the first matching device in enumerate and cleared by unregisterPermissionReceiver.
     * It keeps registerReceiver and unregisterReceiver paired.
     */
    private boolean mReceiverRegistered = false;
    
    /**
     * Each element is preallocated in the initializer and replaced by a fresh UsbDeviceInfo when a
     * device takes the slot, so code can call methods on any slot without a null check.
     */
    private UsbDeviceInfo[] gUsbDeviceInfoList;
    /**
     * Number of occupied slots, raised in RetrieveUsbDeviceInfo and lowered in
     * RemoveUsbDeviceByIndex. Most public methods return early while it is zero.
     */
    private int gUsbDeviceCount;
	
	/**
	 * A slot is present once RetrieveUsbDeviceInfo fills it and stops being present on removal or
	 * release.
	 */
	private boolean[] bDeviceExist = new boolean[MAX_DEVICE_COUNT];		
	/**
	 * Set by the OpenDev methods before chipset setup runs, and cleared by close, removal and
	 * release. A second open while it is set returns false.
	 */
	private boolean[] bDeviceOpened = new boolean[MAX_DEVICE_COUNT];
	/**
	 * Timeouts in milliseconds: bulk-in polling, bulk-out writes, and all control transfers. All
	 * start at 100; PL2303Device_SetCommTimeouts changes only the first two.
	 */
	private int RdTransferTimeOut;
	private int TdTransferTimeOut;
	private int WrCTRLTransferTimeOut;	
	/**
	 * Per-slot switch between queued reads, where a polling thread fills the queue, and no thread
	 * at all. read only drains the queue, so with the switch off it always returns 0.
	 */
	private boolean[] bWithSoftware4KQueue = new boolean[MAX_DEVICE_COUNT];
	private MyReadThreadInfo[] gReadThreadList;
	/**
	 * DumpMsg logs only while bDebugMesg is true. The other two flags further gate the
	 * vendor-command and EEPROM trace lines.
	 */
	private static boolean bDebugMesg = false;	
	private static boolean bDebugMesg_EEPROMCommand = false;	
	private static boolean bDebugMesg_VendorCommand = false;
	
    /**
     * Action of the broadcast sent on detach; PLUART_DETACHED is the extra key, whose value is the
     * freed slot index as a string.
     */
    public String PLUART_MESSAGE = "tw.PL2303MultiUSBMessage";
    public String PLUART_DETACHED = "MultiUSB.Detached";

	private static String strLibVerionNumber = "0.0.0.11";
	
	/**
	 * Each constant maps to an integer rate in setupUART and to a polling delay in
	 * SetThreadDelayTime. Adding a constant means adding a case to both switches, or setupUART
	 * returns -2.
	 */
	public enum BaudRate {
		B0, B75, B150, B300, B600, B1200, B1800, B2400, B4800,
		B9600, B14400, B19200, B38400, B57600, B115200, B230400, B460800, B614400, B921600, B1228800, B2457600, B3000000, B6000000
	};
    public enum DataBits {D5, D6, D7, D8};
    public enum StopBits {S1, S2};
    public enum Parity {NONE, ODD, EVEN}; 
    
    /**
     * setupUART sends a vendor write for OFF, RTSCTS and XONXOFF, sends one for DTRDSR only on the
     * HXD type, and sends nothing for RFRCTS.
     */
    public enum FlowControl {OFF, RTSCTS, RFRCTS, DTRDSR, XONXOFF}; 

    private static final int BREAK_OFF = 0;
	
    /**
     * Per-slot polling thread: repeatedly reads the bulk-in endpoint and appends the bytes to its
     * slot's queue until asked to stop.
     */
    class ReadDataThread extends Thread
    {
   	   private boolean ret = true;
       /**
        * Volatile so the run loop sees the flag set by StopReadDataThread from another thread.
        */
       private volatile boolean bStop = false;
       /**
        * Changed from the caller's thread through SetDelayTimeMS while run reads it each pass.
        * Atomic access keeps the update visible without holding a lock.
        */
       private AtomicInteger iDelayTimeMS = new AtomicInteger(500);
       private UsbDeviceInfo usbInfo = null;
       private MyReadThreadInfo mInfo = null;
       private int iDevIndex = 0;
       private int iQueueCount = 0;
       private int iReadCnt = 0;
       
       /**
        * Clears any queued bytes left from an earlier thread. The device, index and holder fields
        * are bound only if the slot is connected now; otherwise they keep their defaults.
        */
       public ReadDataThread(int iDevIndex, MyReadThreadInfo info) 
       {          
          this.bStop = false;
    	  info.iReadQueueArray.clear();
    	  if(isDeviceConnectedByIndex(iDevIndex)) {
    		  this.usbInfo = gUsbDeviceInfoList[iDevIndex];
    		  this.iDevIndex = iDevIndex;
    		  this.mInfo = info;    		  
    	  } 
       }
      
       public void SetDelayTimeMS(int iTime)
       {
          this.iDelayTimeMS.set(iTime); 
       }
      
       /**
        * Blocks the caller by spinning until run has returned, then empties the queue so read
        * cannot return bytes from before the stop. It must be called from another thread, since on
        * the polling thread itself isAlive stays true and the spin never ends.
        */
       public void  StopReadDataThread() 
       {
          this.bStop = true;
          while (this.isAlive()) {}
          this.mInfo.iReadQueueArray.clear();   
       }
       
       // Busy-waits while yielding until the given time has passed
       private void DelayTime(int iDelayTimeMS)
       {
    	   // A zero delay, used for B0, gives up the processor once and returns without timing
    	   // anything.
    	   if(iDelayTimeMS==0){
    		   Thread.yield();
    		   return;
    	   }
    	   
    	   // The loop ends only once more than the delay has passed; with 50 ms it exits after at
    	   // least 51 ms of yielding. Time spent yielding counts, so the thread stays runnable
    	   // instead of sleeping.
    	   long strTime = System.currentTimeMillis();
    	   long endTime;
    	   while(true) {
    		   endTime = System.currentTimeMillis();
    		   Thread.yield();
    		   if((endTime -strTime) > iDelayTimeMS) break;
    	   }
       }
       
       /**
        * Each pass makes one bulk read of up to 4096 bytes that waits at most RdTransferTimeOut,
        * appends what arrived, then waits the baud-dependent delay. A timeout with no data only
        * costs the delay.
        */
       @Override
       public void run() {
    	  if(!isDeviceConnectedByIndex(this.iDevIndex)) return;
    	  
          try {
             byte[] rbuf = new byte[RDWRBUF_SIZE];
             while (! this.bStop) {
            	iReadCnt = ReadFromHW(this.usbInfo, rbuf, RDWRBUF_SIZE);                
                if (iReadCnt > 0) {
                	// The same lock guards read's drain, so the size check and appends here cannot
                	// interleave with polls there.
                	synchronized (this.mInfo.ReadQueueLock) {                	
                		iQueueCount = this.mInfo.iReadQueueArray.size();
                		// When the queue already holds 4096 entries, the loop condition below is
                		// false at once and the whole pass's data is discarded; this only logs it.
                		if(RDWRBUF_SIZE == iQueueCount)
                		{
                			DumpMsg("Queue is full");
                		}
                		// Appends byte by byte until the batch ends or the queue is full; bytes
                		// beyond capacity are dropped. Each byte is stored sign-extended, so 0xFF
                		// goes in as -1, and read masks it back with 0xFF.
                		for (int i=0; i<iReadCnt && iQueueCount < RDWRBUF_SIZE ; i++) {
                			ret = this.mInfo.iReadQueueArray.offer(Integer.valueOf(rbuf[i]));
                			if(!ret) {
                				DumpMsg("Queue is full");
                				break;
                			}
                			iQueueCount = this.mInfo.iReadQueueArray.size();
                		}	
                	}                                      	                	
                 }                 
                 DelayTime(this.iDelayTimeMS.get());
             }
          } 
          catch (Exception e) {
        	   DumpMsg("error: " + e.getMessage());
          }
       }
    }
    
    /**
     * Per-slot bundle of the queue, its lock and its thread. RemoveUsbDeviceByIndex swaps in a new
     * one, so holders must not be cached across a removal.
     */
    class MyReadThreadInfo {
    	/**
    	 * Fair queue with a fixed capacity of 4096 entries; offer returns false rather than
    	 * blocking when it is full.
    	 */
    	public ArrayBlockingQueue<Integer> iReadQueueArray = new ArrayBlockingQueue<Integer>(RDWRBUF_SIZE, true);
    	public Object ReadQueueLock = new Object();
    	public ReadDataThread mThread = null;
    	/**
    	 * Records isAlive right after start or stop. StartReadThread and StopReadThread act only
    	 * when it says the opposite state.
    	 */
    	public boolean iThreadAlive = false;
    }
    
    /**
     * Same as the four-argument form with the software queue enabled for every slot.
     */
    public PL2303MultiLib(UsbManager manager, Context context, String ACTION_USB_PERMISSION){
        this(manager, context, ACTION_USB_PERMISSION, true);    	
    }    
    public PL2303MultiLib(UsbManager manager, Context context, String ACTION_USB_PERMISSION, boolean _withSoftware4KQueue){
    	PL2303MultiLibInitial(manager, context, ACTION_USB_PERMISSION, _withSoftware4KQueue);
    }
    
    /**
     * Stores the manager, context and permission action, fills the match list, preallocates all
     * four slot objects and sets every timeout to 100 ms. Nothing touches the hardware until
     * enumerate runs.
     */
    private void PL2303MultiLibInitial(UsbManager manager, Context context, String ACTION_USB_PERMISSION, boolean _withSoftware4KQueue){
    	this.mManager = manager;
        this.mContext = context;
        this.ACTION_USB_PERMISSION = ACTION_USB_PERMISSION;
        //Supported VID:PID pairs
        VID_PID.add("067B:2303");
        VID_PID.add("067B:2551");
        VID_PID.add("067B:2503");
        VID_PID.add("067B:AAA5");
        VID_PID.add("0557:2008");
        VID_PID.add("05AD:0FBA");
     	Add_NewVIDPID("067B:2304");
        iDevVPListCnt = VID_PID.size(); 
        
        gUsbDeviceInfoList = new UsbDeviceInfo[MAX_DEVICE_COUNT];
        gReadThreadList =  new MyReadThreadInfo[MAX_DEVICE_COUNT];
        for(int i=0; i < MAX_DEVICE_COUNT; i++) {
    		this.bDeviceExist[i] = false;
    		this.bDeviceOpened[i] = false;            
            this.gUsbDeviceInfoList[i] = new UsbDeviceInfo();     
            this.gReadThreadList[i] = new MyReadThreadInfo();  
            this.bWithSoftware4KQueue[i] = _withSoftware4KQueue;
    	}
        gUsbDeviceCount = 0;
        
		RdTransferTimeOut = 100;
		TdTransferTimeOut = 100;        
		WrCTRLTransferTimeOut = 100; 
    }
    
    /**
     * Stops every running polling thread, resets all slots and unregisters the receiver. It also
     * empties the match list, so a later enumerate on this instance matches nothing and finds no
     * devices.
     */
    public void release()
    {
    	// Only the receiver registration is torn down when no device was counted.
    	if (gUsbDeviceCount == 0) {
    		unregisterPermissionReceiver();
    		return;
    	}
    	
    	for(int i=0; i < MAX_DEVICE_COUNT; i++) {
	    	// Each thread is stopped before its slot is reset below, so it does not keep reading
	    	// through a slot being cleared.
	    	if(this.bWithSoftware4KQueue[i]) {
	    		if(this.gReadThreadList[i].iThreadAlive) {
	    			StopReadThread(this.gReadThreadList[i]);			
	    		}
    		}
    		
    		this.gUsbDeviceInfoList[i].init();
            this.bDeviceExist[i] = false;
    		this.bDeviceOpened[i] = false;
            this.bWithSoftware4KQueue[i] = false;
    	}
    	
    	unregisterPermissionReceiver();
    	VID_PID.clear();
    	iDevVPListCnt = VID_PID.size();
        gUsbDeviceCount = 0;         	
    }
    
    /**
     * The flag check keeps unregisterReceiver from being called on a receiver that is not
     * registered, which the platform rejects with IllegalArgumentException.
     */
    private void unregisterPermissionReceiver() {
    	if (mReceiverRegistered) {
    		mContext.unregisterReceiver(mPermissionReceiver);
    		mReceiverRegistered = false;
    	}
    }
    
    /**
     * Appends one "VVVV:PPPP" entry and refreshes the cached count the match loops depend on.
     */
    private void Add_NewVIDPID(String mVIDPID){
    	VID_PID.add(mVIDPID);
    	iDevVPListCnt = VID_PID.size();
    }
    
    /**
     * Reports whether the platform declares USB host support, without which enumerate finds
     * nothing usable.
     */
    public boolean PL2303USBFeatureSupported()
    {
        boolean ret = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        DumpMsg("USB feature: " + ret);
        return ret;
    }  
    
    /**
     * Copies the version string's characters into the caller's buffer, cut to the shorter of the
     * two lengths and not terminated. A 4-byte buffer receives "0.0."; the result is always 0.
     */
    public int PL2303LibGetVersion(byte buffer[]){
    	int iTmpBufSize = (buffer.length < strLibVerionNumber.length())?buffer.length:strLibVerionNumber.length();
    	char[] tmpCharBuf = strLibVerionNumber.toCharArray();
	    for(int i = 0; i < iTmpBufSize; i++)
	    {
    	  buffer[i] = (byte)tmpCharBuf[i];           	   
	    }
    	return 0;
    }
    
    /**
     * Returns how many devices that already had permission were handed to a setup thread in this
     * call; those slots fill asynchronously, so getProlificUSBDeviceCount may still be lower when
     * this returns. Devices without permission only trigger a request, and the receiver sets them
     * up once permission is granted.
     */
    public int enumerate() {
        DumpMsg ("enumerating");
        
        mManager = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);

        HashMap<String, UsbDevice> devlist = mManager.getDeviceList();
        Iterator<UsbDevice> deviter = devlist.values().iterator();
        UsbDevice device;
        // The permission result comes back as a broadcast with the caller's ACTION_USB_PERMISSION
        // action, which mPermissionReceiver handles.
        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);          
        int iCount = 0;

        while (deviter.hasNext()){
        	device = deviter.next();   
	        for(int i = 0; i < iDevVPListCnt; i++){
	        	// Builds the same four-digit uppercase form the list uses; vendor 0x1A with
	        	// product 0x2B becomes "001A:002B". Each list entry is compared in turn, so a
	        	// device matching two entries is handled twice.
	        	if (String.format("%04X:%04X", device.getVendorId(), device.getProductId()).equals(VID_PID.get(i))){
	            	// A device whose node name the shell listing does not confirm is skipped for
	            	// this entry.
	            	if(false == DoubleVerifyDeviceName(device.getDeviceName()))
	            		continue;

		        	IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
			    	filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED); //To handle device removal
			        // The receiver is registered once, on the first matching device. release and the
			        // last detach unregister it.
			        if (!mReceiverRegistered) {
			        	mContext.registerReceiver(mPermissionReceiver, filter);
			        	mReceiverRegistered = true;
			        }
			        
			        // Without permission the platform shows its prompt, and the grant arrives
			        // later in mPermissionReceiver.
			        if (!mManager.hasPermission(device)) { 
		                mManager.requestPermission(device, mPermissionIntent);
		            }else {
		            	// The cap reads gUsbDeviceCount, which only the background setup threads
		            	// raise, so several devices found in one scan can all pass it. The slot
		            	// search in RetrieveUsbDeviceInfo is what finally turns the extra ones
		            	// away.
		            	if(gUsbDeviceCount < MAX_DEVICE_COUNT) {	            		
			                iCount ++;
			                DumpMsg ("Found device: " + String.format("%04X:%04X", device.getVendorId(), device.getProductId()));
			                DumpMsg ("Device under: " + device.getDeviceName() + "; Device Count: " + iCount);
			                getInformation(device);		        	                
		            	}
		            	else{
		                	DumpMsg("Over devices to handler!");
		                }
		            }
	        	}
	        }
        }
           
        if (iCount == 0) DumpMsg("no more devices found");
        return iCount;
    }
        
    /**
     * Returns the first present slot whose stored UsbDevice equals the given one, or -1 when none
     * matches or no slot is in use.
     */
    private int isDeviceContain(UsbDevice device){
    	if(gUsbDeviceCount == 0) return -1;
    	
    	for(int i=0; i< MAX_DEVICE_COUNT; i++)
    	{
    		if(this.bDeviceExist[i] && this.gUsbDeviceInfoList[i].getUsbDevice().equals(device))
	    	{
				return i;
	    	}
    	}
    	
    	return -1;
    }
    
    // Checks that the device node is listed under the given name
    boolean DoubleVerifyDeviceName(String devName)
    {
        boolean bSame = false;
        java.lang.Process process = null;
        BufferedReader reader = null;

        try {   	        	
        	String strcmd = "toolbox ls " + devName;
        	DumpMsg("cmd:" + strcmd );
        	process = Runtime.getRuntime().exec(strcmd);
        	String strRead;
        	reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        	String strTmpName = "";
        	
        	while (true)
        	{
        		strRead = reader.readLine(); 
        		if(strRead == null )
        			break;
        		else
        		{
        			strTmpName += strRead;
              	}
        	}
        	DumpMsg("verify: " + strTmpName );
        	if(devName.compareTo(strTmpName) != 0)        		       	
        	{
        		return false;
        	}
        	else
        	{
        		return true;
        	}
        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	        	if (reader != null) {
	        		try {
	        			reader.close();
	        		} catch (IOException e) {
	        			e.printStackTrace();
	        		}
	        	}
	        	if (process != null) process.destroy();
	        }
        
        // Reached only after an IOException, so it returns false.
        return bSame;
    }

    /**
     * Handles the permission action and device detach events once registered in enumerate. It runs
     * on the main thread of the registering context.
     */
    private final BroadcastReceiver mPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
    		UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
    		
    		DumpMsg ("Enter BroadcastReceiver:" + action );
			
			// Attach is only logged; the filter registered in enumerate does not include this
			// action.
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                DumpMsg("lib:ACTION_USB_DEVICE_ATTACHED");	              
	        }else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
	        	
	        	UsbDevice usbDevice = device;
	        	final String deviceName = usbDevice.getDeviceName();	        
	        	DumpMsg("detached deviceName:" + deviceName);
	        	
	        	
	        	// A slot is cleared only when it holds this device and its stored path equals the
	        	// detached device's name.
	        	int iDevIndex = isDeviceContain(usbDevice);
	        	if (iDevIndex >= 0) { //exist
	        		if(gUsbDeviceInfoList[iDevIndex].getDevicePath().equals(deviceName))
	        		{
	        			RemoveUsbDevice(usbDevice);	  
	                	// Sends PLUART_MESSAGE with PLUART_DETACHED set to the freed index, e.g.
	                	// "2", so the app can drop that port.
	                	Intent iDetached = new Intent(PLUART_MESSAGE);
	                    iDetached.putExtra(PLUART_DETACHED, String.valueOf(iDevIndex));
	                    mContext.sendBroadcast(iDetached); 
	        			DumpMsg ("USB Device removed from gUsbDeviceInfoList");
	        			DumpMsg ("Only remaining devices are " + gUsbDeviceCount);                 
	        		}
	        		// Once the last slot is gone the receiver is removed; the next enumerate that
	        		// matches a device registers it again.
	        		if(gUsbDeviceCount == 0) 
                	{
	        			unregisterPermissionReceiver();
                	}	        		
	            }
	        	
	        	// Shown for every detached device, including ones this class never took a slot
	        	// for.
	        	Toast.makeText(mContext, deviceName+" disconnected", Toast.LENGTH_SHORT).show();
	        	DumpMsg("lib:ACTION_USB_DEVICE_DETACHED");

	        }else if (action.equals(ACTION_USB_PERMISSION)) {
	             // Locks the receiver object, so permission results are handled one at a time.
	             synchronized (this)
                {
                    if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                    {
		            	DumpMsg("Permission not granted :(");
		            }else{
		               if (device != null){
		            	   // A grant for a listed pair starts setup and returns at once. A grant
		            	   // for any other device is only logged.
		            	   for(int i = 0; i < iDevVPListCnt; i++)
		            	   {
		            		   if (String.format("%04X:%04X", device.getVendorId(), device.getProductId()).equals(VID_PID.get(i))) 
		            		   {
		            			   getInformation(device);
		            			   DumpMsg("lib:ACTION_USB_PERMISSION: Permission granted");	            			   
		            			   return;
		            		   }
		            	   }
		            	   DumpMsg(String.format("%04X:%04X", device.getVendorId(), device.getProductId()) + " device not present!");
		            	}
		               
		            }
                }
            }
            DumpMsg("Leave BroadcastReceiver" );
        }
    };
 
    /**
     * Runs slot setup on a new thread so openDevice and claimInterface stay off the caller's
     * thread. The connected check runs before setup, so a device already in a connected slot is
     * not claimed twice.
     */
    private void getInformation(final UsbDevice device) {
    	// Each thread sets up the device it was started for, unless it already sits in a connected
    	// slot.
        new Thread(() -> {
        	if(!isDeviceConnected(device)) {
        		RetrieveUsbDeviceInfo(device);
        	}
        }).start();
    }
    
    /**
     * Records each endpoint by kind: bulk in, bulk out and interrupt in. If several share a kind
     * the last one wins. It returns false only for a null interface, so an interface with no
     * endpoints still counts as success.
     */
    private boolean getDeviceEndpoints(UsbDeviceInfo info, UsbInterface usbIface)
    {
    	if(null == usbIface) return false;
    	
    	UsbEndpoint epIntEndpointIn = null;
    	UsbEndpoint epBulkEndpointOut = null;
    	UsbEndpoint epBulkEndpointIn = null;
    	
        for (int i = 0; i < usbIface.getEndpointCount(); ++i)
        {
            if (usbIface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK){ //0x02
            	if (usbIface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN){ //0x80
            		epBulkEndpointIn = usbIface.getEndpoint(i);
            		info.setUsbDevBulkEP(epBulkEndpointIn, true);
            	}else{
            		epBulkEndpointOut = usbIface.getEndpoint(i);
        			info.setUsbDevBulkEP(epBulkEndpointOut, false);
            	}
            } else if (usbIface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_INT){ //0x03
            	if(usbIface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN){
            		epIntEndpointIn = usbIface.getEndpoint(i);
            		info.setUsbDevIntEP(epIntEndpointIn);
            	}
            } else {
            	DumpMsg("Not any ep");
            }             
        }
    	return true;
    }
    
    /**
     * Picks the first vendor-specific interface with subclass 0 and protocol 0, opens and claims
     * it, records its endpoints and stores everything in the lowest free slot. Every failure along
     * the way returns without changing any slot.
     */
    private void RetrieveUsbDeviceInfo(final UsbDevice mDevice)
    {    
        UsbDeviceInfo mUsbDeviceInfo = new UsbDeviceInfo();    	
    	UsbDevice mUsbDevice = mDevice;
	    if(mUsbDevice == null) return;	    
	    
    	int usbInterfaceID = 0;
    	UsbInterface usbDataInterface = null;
   	 	
	    for (int i=0; i<mUsbDevice.getInterfaceCount(); i++) {
	    	usbDataInterface = mUsbDevice.getInterface(i);
        	if(UsbConstants.USB_CLASS_VENDOR_SPEC == usbDataInterface.getInterfaceClass()){ 
               	if((usbDataInterface.getInterfaceProtocol() == 0x00) &&
               			usbDataInterface.getInterfaceSubclass() == 0x00){
               		usbInterfaceID = i;
       	 			break;
               	}
        	}                    	
	    }
	    
	    // If no interface matched, usbInterfaceID is still 0 and interface 0 is used.
	    usbDataInterface = mUsbDevice.getInterface(usbInterfaceID);		

	    if((mUsbDevice == null) || (usbDataInterface == null)) {
        	DumpMsg("USB interface not found");
        	return;
    	}

    	// openDevice returns null when the device cannot be opened, for example without
    	// permission.
    	UsbDeviceConnection usbDeviceConnection = mManager.openDevice(mUsbDevice);    	
    	if(usbDeviceConnection == null) {
    		DumpMsg("USB interface not found");
    		return;
    	}

    	// force=true lets the claim detach a kernel driver bound to the interface.
    	if(usbDeviceConnection.claimInterface(usbDataInterface, true)){
        	if(getDeviceEndpoints(mUsbDeviceInfo, usbDataInterface))
        	{
        		// Locks this library object so concurrent setup threads cannot pick the same free
        		// slot; the nested block on the same object re-enters the lock it already holds.
        		synchronized(this) {
        		int i=0;
        		while(i< MAX_DEVICE_COUNT && this.bDeviceExist[i])
        		{
        			i++;
        		}
        		
        		// With all four slots taken, the claimed interface is released and the connection
        		// closed, so nothing of this device stays open.
        		if(i < MAX_DEVICE_COUNT) //Found empty Entry
        		{
        			String strDevVPTmp = String.format("%04X:%04X", mUsbDevice.getVendorId(), mUsbDevice.getProductId());
        			// The flag passed to setVIDPID is false only for this exact pair and true for
        			// every other listed pair.
        			if(strDevVPTmp.equals("067B:2303"))
        				mUsbDeviceInfo.setVIDPID(strDevVPTmp, false);
        			else
        				mUsbDeviceInfo.setVIDPID(strDevVPTmp, true);
        			
        			mUsbDeviceInfo.setDevPath(mUsbDevice.getDeviceName());
        			
        			mUsbDeviceInfo.setUsbDevInfo(mUsbDevice, usbDeviceConnection, usbDataInterface);
        			synchronized(this) {
            			this.gUsbDeviceInfoList[i] = mUsbDeviceInfo;            			
            			this.bDeviceExist[i] = true;
            			this.bDeviceOpened[i] = false;	
            			gUsbDeviceCount++;
           			}
        			DumpMsg("getDeviceEndpoints succeeded:" + mUsbDevice.getDeviceName());
        			DumpMsg("Find device[" + i + "];" + "Total Count is " + gUsbDeviceCount);
        		}
        		else
        		{
        			usbDeviceConnection.releaseInterface(usbDataInterface);
        			usbDeviceConnection.close();
        		}
        		}
        		// The slot search path always returns here, whether a slot was filled or the
        		// device was turned away.
        		return;
        	}else{
        		DumpMsg("not getDeviceEndpoints");
        	}
        	
    	}else{
    		// close since claim interface failed
    		DumpMsg("claim interface failed");
    		usbDeviceConnection.close();
    	}    	
    	DumpMsg("USB interface not found");
    }
    
    /**
     * True only when the device sits in a present slot and that slot reports connected.
     */
    private boolean isDeviceConnected(UsbDevice device) {
    	if(this.gUsbDeviceCount <= 0 ) return false;

    	int iDevIndex = isDeviceContain(device);
    	if(iDevIndex >= 0) {
    		return this.gUsbDeviceInfoList[iDevIndex].isConnected();
    	}else {
    		return false;
    	}
    }
   
    /**
     * Looks up the device's slot and clears it; an unknown device or an empty table changes
     * nothing.
     */
    private void RemoveUsbDevice(UsbDevice device) {
    	if(this.gUsbDeviceCount <= 0 ) return;
    	
    	int iDevIndex = isDeviceContain(device);
    	if(iDevIndex >= 0) {    	
    		RemoveUsbDeviceByIndex(iDevIndex);
    	}
    }
    
    /**
     * Rejects indexes outside 0-3 and any call while no slot is in use before reading the slot
     * arrays, so it is the only public index check here that never throws.
     */
    public boolean isDeviceConnectedByIndex(int iDevIndex) {
    	DumpMsg("isDeviceConnectedByIndex:index=" + iDevIndex);
    	
    	if(gUsbDeviceCount <= 0  || (MAX_DEVICE_COUNT <= iDevIndex) || iDevIndex < 0) return false; 	
    	
    	if(this.bDeviceExist[iDevIndex]) {
    		return this.gUsbDeviceInfoList[iDevIndex].isConnected();
    	}else {
    		return false;
    	}
    }
   
    /**
     * Stops the polling thread and installs a fresh holder, because a finished Thread cannot be
     * started again. The next open then builds a new thread in InitDevice, and the count drops by
     * one.
     */
    private void RemoveUsbDeviceByIndex(int iDevIndex) {
       	DumpMsg("RemoveUsbDeviceByIndex:index=" + iDevIndex + ";gUsbDeviceCount=" + gUsbDeviceCount );
       	if(this.gUsbDeviceCount <= 0 ||  (MAX_DEVICE_COUNT <= iDevIndex) || iDevIndex < 0) return;

    	if(this.bWithSoftware4KQueue[iDevIndex]) {
    		if(this.gReadThreadList[iDevIndex].iThreadAlive) {
    			StopReadThread(this.gReadThreadList[iDevIndex]);
    			this.gReadThreadList[iDevIndex]= new MyReadThreadInfo();
    		}
    	}
    	
        this.bDeviceExist[iDevIndex] = false;
		this.bDeviceOpened[iDevIndex] = false;
    	this.gUsbDeviceInfoList[iDevIndex].init();        	
    	this.gUsbDeviceCount--;
    }
    
    /**
     * Returns an empty string for any index that is not a connected slot.
     */
    public String getDevicePathByIndex(int iDevIndex) {
    	if(isDeviceConnectedByIndex(iDevIndex) && (MAX_DEVICE_COUNT > iDevIndex) ) {
    		return this.gUsbDeviceInfoList[iDevIndex].getDevicePath();
    	}
    	return new String("");
    }
    
    /**
     * getSerial reads the serial-number string through the open connection; unconnected slots give
     * an empty string.
     */
    public String getSerialByIndex(int iDevIndex) {	
    	if(isDeviceConnectedByIndex(iDevIndex) && (MAX_DEVICE_COUNT > iDevIndex) ) {	
    		return this.gUsbDeviceInfoList[iDevIndex].getDeviceConn().getSerial();
    	}
    	return new String("");
    }
    
    public int getProlificUSBDeviceCount(){
    	return gUsbDeviceCount;
    }
    
  
    /**
     * Starts the thread only if one exists and is not marked running; a Thread can be started once
     * only, which is why StopReadThread drops it and InitDevice builds a new one.
     */
    private void StartReadThread(MyReadThreadInfo mInfo) {
        if(!mInfo.iThreadAlive && (mInfo.mThread != null)) {
			mInfo.mThread.start();
			mInfo.iThreadAlive = mInfo.mThread.isAlive();
			DumpMsg("Start ReadThread:" + mInfo.iThreadAlive);
		}
    }
   
    /**
     * Blocks until the thread has ended and its queue is cleared, then drops the reference so a
     * later open creates a new thread.
     */
    private void StopReadThread(MyReadThreadInfo mInfo) {
        if (mInfo.iThreadAlive && (mInfo.mThread != null)) {
           mInfo.mThread.StopReadDataThread();
           mInfo.iThreadAlive = mInfo.mThread.isAlive();
           mInfo.mThread = null;
           DumpMsg("Stop ReadThread:" + mInfo.iThreadAlive);
        } 
    }
	
    /**
     * Slower rates get longer pauses between polls: B9600 maps to entry 3, 50 ms; B115200 to 20
     * ms; B6000000 to 10 ms; B0 to 0, a single yield.
     */
    private void SetThreadDelayTime(MyReadThreadInfo mInfo, BaudRate baudrate) throws java.io.IOException{

		int iDelayTime[]= {10, 20, 25, 50, 100, 200};
		int iTime = 0;

		switch(baudrate)
		{
			case B0:
				iTime = 0;
				break;
			case B75:
			case B150:
				iTime = iDelayTime[5];
				break;
			case B300:
			case B600:
				iTime = iDelayTime[4];
				break;
			case B1200:
			case B1800:
			case B2400:
			case B4800:
			case B9600:
				iTime = iDelayTime[3];
				break;
			case B14400:
			case B19200:
			case B38400:
			case B57600:
				iTime = iDelayTime[2];
				break;
			case B115200:
			case B230400:
			case B460800:
			case B614400:
			case B921600:
				iTime = iDelayTime[1];
				break;
			case B1228800:
			case B2457600:
			case B3000000:
			case B6000000:
				iTime = iDelayTime[0];
				break;
			default:
				DumpMsg("Baudrate not supported");
				return;
		}
		
		DumpMsg("baudrate:" + baudrate + "; time:" + iTime);	
	 
		if(mInfo.mThread != null)
		{
			mInfo.mThread.SetDelayTimeMS(iTime);
		}
	}
    
    /**
     * Returns the number of bytes sent, -1 for no devices, a negative index, an empty buffer or a
     * failed transfer, and -2 when the slot has no device. The index must be below
     * MAX_DEVICE_COUNT or the array access throws.
     */
    public int write(int iDevIndex, byte[] buf) {
    	if ((gUsbDeviceCount == 0) || iDevIndex < 0 || buf.length == 0) {
    		return -1;
    	}
    	
        // Refuses only when the slot is both absent and not opened; a slot that is present but not
        // opened can still be written.
        if(!this.bDeviceExist[iDevIndex] && !this.bDeviceOpened[iDevIndex]) {
        	DumpMsg("Device already Non-Existed/Non-Opened !!!");
        	return -1;
        }
        
    	UsbDeviceInfo usbDevInfo = (iDevIndex >= 0  )? this.gUsbDeviceInfoList[iDevIndex]:null;   	
    	
    	if (usbDevInfo == null || usbDevInfo.getUsbDevice() == null) {	    		
			DumpMsg("getUsbDevice() == null");
			return -2;    		
    	}
    	
        return write(usbDevInfo, buf, buf.length);
    }
    
    /**
     * Sends the data in chunks of at most 4096 bytes, advancing by what each transfer really sent;
     * 10000 bytes go out as 4096, 4096 and 1808. A short transfer makes the next chunk start at
     * the first unsent byte.
     */
    private int write(UsbDeviceInfo usbDevInfo, byte[] buf, int len) {    
    	int wlen = 0;
        int offset = 0;

    	byte[] wbuf = new byte[RDWRBUF_SIZE];  
    	
        int write_size = 0;
        
        UsbDeviceConnection usbDevConn = usbDevInfo.getDeviceConn();
        UsbEndpoint usbDevEp = usbDevInfo.getBulkEP(false);
        
        while(offset < len)     
    	{
            write_size = RDWRBUF_SIZE;
            if((offset + write_size) > len)
            	write_size = len - offset;          
            System.arraycopy(buf, offset, wbuf, 0, write_size);   
	        DumpMsg("offset:" + offset + ",write_size:"+ write_size + ",wlength:" + len);	        
	        wlen = usbDevConn.bulkTransfer(usbDevEp, wbuf, write_size, TdTransferTimeOut); 
	        // Any failed chunk returns -1 at once, even though earlier chunks were already sent.
	        if (wlen < 0) {
	            DumpMsg("fail to write:" + wlen);
	            return -1;
	        }
	        offset += wlen;
    	}
        DumpMsg ("Write Length:" + offset + ";data=" + new String(wbuf, 0, Math.min(offset, RDWRBUF_SIZE)));
        return offset;
    }

    /**
     * Never touches the hardware: it moves min(buffer length, queued count) bytes from the slot's
     * queue and returns that count, or 0 when the queue is empty. With 10 queued bytes and a
     * 4-byte buffer it returns 4 and leaves 6. The negative codes match write's.
     */
    public int read(int iDevIndex, byte[] rbuf) {
       	int cnt = 0;
       	int mBufSize = rbuf.length;
		byte buf[] = rbuf;      
        
		if ((gUsbDeviceCount == 0) || iDevIndex < 0) {
			return -1;
		}
		
        if(mBufSize == 0) return -1;        
        
        // A buffer larger than 4096 is only logged; the queue never holds more than 4096 bytes, so
        // no more can come back in one call.
        if(mBufSize > RDWRBUF_SIZE) {
        	DumpMsg ("buf length over READBUF_SIZE, re-assign buf size");        	
        }        
 
        // As in write, this refuses only when the slot is both absent and not opened.
        if(!this.bDeviceExist[iDevIndex] && !this.bDeviceOpened[iDevIndex]) {
        	DumpMsg("Device already Non-Existed/Non-Opened !!!");
        	return -1;
        }
        
       	UsbDeviceInfo usbDevInfo = (iDevIndex >= 0  )? this.gUsbDeviceInfoList[iDevIndex]:null;   	
    	
    	if (usbDevInfo == null || usbDevInfo.getUsbDevice() == null) {	    		
			DumpMsg("getUsbDevice() == null");
			return -2;    		
    	}
    	
    	MyReadThreadInfo mInfo = this.gReadThreadList[iDevIndex];
    	// Holding the queue lock keeps the polling thread from appending while this call counts
    	// and drains.
    	synchronized (mInfo.ReadQueueLock) {
	        int QueueCount = mInfo.iReadQueueArray.size();
	        if(QueueCount > 0){
	            DumpMsg("QueueCount=" + QueueCount);
	            cnt = (mBufSize < QueueCount)? mBufSize:QueueCount;
	            for(int i=0 ; i < cnt ; i++)
	            {
	            	Integer tmp = mInfo.iReadQueueArray.poll();		            	
	            	if(tmp == null)
	            	{
	            		DumpMsg("this queue is empty" + cnt);
	            		break;
	            	}
	            	
					// The mask undoes the sign extension done when the byte was queued; -1 becomes
					// 0xFF again.
					buf[i] = (byte)(tmp.intValue() & 0xFF);
	            }
			}else{
				return cnt;
			}
    	}
        
        return cnt;        
    }    

    /**
     * Makes one bulk-in transfer of up to 4096 bytes into a scratch buffer and copies at most len
     * bytes of it into rbuf. It returns the transfer's negative code, 0 when nothing arrived, or
     * the number of bytes copied.
     */
    private int ReadFromHW(UsbDeviceInfo usbDevInfo, byte[] rbuf, int len) {        
    	if(rbuf.length == 0 || len == 0) {        		
			DumpMsg("buf length :no data ");
			return -1;    		
    	}
    	
        int cnt = 0;
        int rlen = 0;
        int mclen = 0;
    	byte[] rvbuf = new byte[RDWRBUF_SIZE];
        int minlen = rvbuf.length;        

        UsbDeviceConnection usbDevConn = usbDevInfo.getDeviceConn();
        UsbEndpoint usbDevEp = usbDevInfo.getBulkEP(true);
        
        int iDecLen = 64;
        rlen = usbDevConn.bulkTransfer(usbDevEp, rvbuf, minlen, RdTransferTimeOut);
        
        if (rlen < 0) {
        	return rlen;
        }
        else if(rlen == 0)
        {
        	return 0;
        }else
        {            	
        	DumpMsg ("ReadFromHW:Read Length:" + rlen + ";data=" + new String(rvbuf, 0, rlen));
        	// Rounds up to whole 64-byte blocks: 130 bytes give 2 full blocks plus 1 partial, so
        	// 3.
        	cnt = (rlen/iDecLen) + ((rlen%iDecLen)>0?1:0); // number of 64-byte packets
        	
        	int rvbuf_Count = 0;
        	for(int i =0; i< cnt; i++)
        	{
        		int iOffset = i*iDecLen;
        		for(int j=0; j < iDecLen; j++)
        		{
        			rvbuf[rvbuf_Count++] = rvbuf[iOffset+j];
        		}
        	}
        	cnt = 0;
        }        
        
    	// Copies until either the received bytes or the room in rbuf run out; 70 received bytes
    	// with len 4096 copy 70.
    	while(true) {
            if(rlen > 0 && len > 0) {
                rbuf[cnt] = rvbuf[mclen];
                rlen--;
                len--;
                cnt++;
                mclen ++;
            }else {
                break;
            }
        }
       
        return cnt;    		
    }
    
	/**
	 * Calls toString on the message, so a null message throws even though nothing is logged while
	 * debugging is off.
	 */
	private static void DumpMsg (Object message) {
	    if(bDebugMesg) {
	         Log.d("PL2303Multi_USB", ">==< " + message.toString() + " >==<");    
	    }
    }
    
	/**
	 * Needs a present slot. It runs chipset setup, then accepts only the HXD type, then creates
	 * the polling thread when the queue is enabled and no thread exists yet; with the queue off
	 * the slot's thread is dropped.
	 */
	private boolean InitDevice(int iDevIndex) {
		int iInitRes = 0;
		
		if(!this.bDeviceExist[iDevIndex]) {
        	DumpMsg("Device already Non-Existed !!!");
        	return false;
        }	
	
		//init
		UsbDeviceInfo info = this.gUsbDeviceInfoList[iDevIndex];
		iInitRes = InitUARTChipset(iDevIndex, info);
		if (iInitRes < 0) {
			DumpMsg("fail to init:InitUARTChipset" + iInitRes);
			return false;
		}
		
		if(info.getUARTType() != PL2303HXDTYPE)
		{
			DumpMsg("No PL2303HXD chip");
			return false;
		}
		
    	// A thread left from an earlier open is reused only if it was never dropped; close and
    	// removal drop it, so each reopen builds a new one.
    	if(this.bWithSoftware4KQueue[iDevIndex]) {
    		if(this.gReadThreadList[iDevIndex].mThread == null) {
    			this.gReadThreadList[iDevIndex].mThread = new ReadDataThread(iDevIndex, this.gReadThreadList[iDevIndex]);
    			DumpMsg("New Read Thread[" +iDevIndex +"]");
    		}        	
    	}else {
    		this.gReadThreadList[iDevIndex].mThread = null;
    	}
    	    	
		return true;
	}
	
	/**
	 * Opens the slot with the line settings chipset setup programs, 9600 baud, 8 data bits, 1 stop
	 * bit, no parity, no flow control, and starts the polling thread if the queue is on.
	 */
	public boolean OpenDevByDefualtSetting(int iDevIndex){
    	// The index must be below MAX_DEVICE_COUNT, since slots stay in place when a device leaves.
    	if (gUsbDeviceCount == 0 || iDevIndex < 0 || MAX_DEVICE_COUNT <= iDevIndex) return false;
    	
        if(!this.bDeviceExist[iDevIndex]) {
        	Toast.makeText(mContext, "Device already Non-Existed!!!", Toast.LENGTH_SHORT).show();
        	return false;
        }         
    	   	
    	UsbDeviceInfo usbDevInfo = (iDevIndex >= 0  )? this.gUsbDeviceInfoList[iDevIndex]:null;   	
    	
    	if (usbDevInfo == null || usbDevInfo.getUsbDevice() == null) {	    		
			DumpMsg("getUsbDevice() == null");
			return false;   		
    	}
    	
        // A slot marked open is refused; the mark is set before chipset setup runs.
        if(true == this.bDeviceOpened[iDevIndex])
    	{
    		return false;
    	}else
    	{
    		this.bDeviceOpened[iDevIndex] = true;
    	}    	
        
        if(!InitDevice(iDevIndex))
        {
        	return false;
        }
    	
    	if(this.bWithSoftware4KQueue[iDevIndex]) {
	        StartReadThread(gReadThreadList[iDevIndex]);
    	}
		return true;	
	}
	
	/**
	 * Same sequence as the default open, then reprograms the line at the given rate with 8 data
	 * bits, 1 stop bit, no parity and no flow control, so the chipset's 9600 setting is replaced
	 * before the thread starts.
	 */
	public boolean OpenDevByBaudRate(int iDevIndex, BaudRate baudrate){    	
    	if (gUsbDeviceCount == 0 || iDevIndex < 0 || MAX_DEVICE_COUNT <= iDevIndex) return false;

    	UsbDeviceInfo usbDevInfo = (iDevIndex >= 0  )? this.gUsbDeviceInfoList[iDevIndex]:null;   	
    	
    	if (usbDevInfo == null || usbDevInfo.getUsbDevice() == null) {	    		
			DumpMsg("getUsbDevice() == null");
			return false;   		
    	}
    	
    	if(true == this.bDeviceOpened[iDevIndex])
    	{
    		return false;
    	}else
    	{
    		this.bDeviceOpened[iDevIndex] = true;
    	}    	
        
        if(!InitDevice(iDevIndex))
        {
        	return false;
        }
        
		int iErrRes = 0;		
		try {
			// setupUART also sets the polling delay for this rate, because InitDevice has already
			// created the thread.
			iErrRes = setupUART(usbDevInfo.getDeviceConn(), iDevIndex, usbDevInfo.getUARTType(), baudrate, DataBits.D8, StopBits.S1, Parity.NONE, FlowControl.OFF);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
        if (iErrRes < 0) {
            DumpMsg("fail to OpenDevByBaudRate:" + baudrate + ";res:" + iErrRes);
            return false;
        } 
        
    	if(this.bWithSoftware4KQueue[iDevIndex]) {
	        StartReadThread(gReadThreadList[iDevIndex]);
    	}        
		return true;
	}	

	/**
	 * Like OpenDevByBaudRate but with every line parameter chosen by the caller; the thread starts
	 * only after the line was programmed.
	 */
	public boolean OpenDevByUARTSetting(int iDevIndex, BaudRate baudrate, DataBits databits, StopBits stopbits, Parity parity, FlowControl fc){    	
    	if (gUsbDeviceCount == 0 || iDevIndex < 0 || MAX_DEVICE_COUNT <= iDevIndex) return false;

    	UsbDeviceInfo usbDevInfo = (iDevIndex >= 0  )? this.gUsbDeviceInfoList[iDevIndex]:null;   	
    	
    	if (usbDevInfo == null || usbDevInfo.getUsbDevice() == null) {	    		
			DumpMsg("getUsbDevice() == null");
			return false;   		
    	}
    	
    	if(true == this.bDeviceOpened[iDevIndex])
    	{
    		return false;
    	}else
    	{
    		this.bDeviceOpened[iDevIndex] = true;
    	}    	
        
        if(!InitDevice(iDevIndex))
        {
        	return false;
        }
 
		int iErrRes = 0;
		
		try {
			iErrRes = setupUART(usbDevInfo.getDeviceConn(), iDevIndex, usbDevInfo.getUARTType(), baudrate, databits, stopbits, parity, fc);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
        if (iErrRes < 0) {
            DumpMsg("fail to OpenDevByUARTSetting");
            return false;
        } 
        
    	if(this.bWithSoftware4KQueue[iDevIndex]) {
	        StartReadThread(gReadThreadList[iDevIndex]);
    	}
        
		return true;
	}	
	
	/**
	 * Marks the slot closed and stops its polling thread. The connection, claimed interface and
	 * slot stay in place, so the same index can be opened again without enumerating.
	 */
	public void CloseDeviceByIndex(int iDevIndex){			
    	if (gUsbDeviceCount == 0 || iDevIndex < 0 || MAX_DEVICE_COUNT <= iDevIndex) return ;

    	UsbDeviceInfo usbDevInfo = (iDevIndex >= 0  )? this.gUsbDeviceInfoList[iDevIndex]:null;   	
    	
    	if (usbDevInfo == null || usbDevInfo.getUsbDevice() == null) {	    		
			DumpMsg("getUsbDevice() == null");
			return ;   		
    	}
    	
        this.bDeviceOpened[iDevIndex] = false;  
    	
    	if(this.bWithSoftware4KQueue[iDevIndex]) {
	        StopReadThread(gReadThreadList[iDevIndex]);
    	}  
	}	
	
	/**
	 * Returns 0 on success or the first negative result. Setup ends by programming 9600 baud, 8
	 * data bits, 1 stop bit, no parity, which is why the default open needs no setupUART call.
	 */
	private int InitUARTChipset(int iDevIndex, UsbDeviceInfo info)
	{
		int res = 0;
		int iTmpData;
		UsbDeviceConnection usbDevConn = info.getDeviceConn();
		
		// The isPL2551BType path skips all chip probing: it sets the HXD type, runs the init
		// writes and goes straight to the register check.
		if(info.isPL2551BType())
		{
			info.setUARTYpe(PL2303HXDTYPE);
			res = PL2303_InitHW(usbDevConn);
        	if (res < 0) return res;
        	
			DumpMsg("set PL2551B to Type " + PL2303HXDTYPE+ "!!!");
		}
		else{			
        	// Init writes are sent only when the EEPROM check fails; on that path the check also
        	// sets the EEPROM flag that decides the RS485 step below.
        	if(!PL2303_IsEEPROM067B(usbDevConn, info)){
    			DumpMsg("Init PL2303HW");
        		res = PL2303_InitHW(usbDevConn);
	        	if (res < 0) return res;
        	}        	
        	
			// The byte at offset 13 of the raw descriptors decides the HXD type here;
			// checkPL2303ChipType then runs anyway and may set a different type.
			iTmpData = usbDevConn.getRawDescriptors()[13];
			if(iTmpData == 0x04)
			{				
				info.setUARTYpe(PL2303HXDTYPE);
			}	        	
        	res = checkPL2303ChipType(info);
        	if (res < 0){
                DumpMsg("fail to checkPL2303ChipType!!!");
        		return res;
        	}
        	
        	if (info.GetIsEEPROM()){
	        	res = checkRS485Mode(info);
	        	if (res < 0){
	                DumpMsg("fail to checkRS485Mode!!!");
	        		return res;
	        	}
        	}        	
		}
        
        // Only the HXD type continues. The three reads of 0x80 to 0x82 are logged, but a failure
        // in any of them aborts setup.
        if(info.getUARTType() == PL2303HXDTYPE) {
        	int[] iDCR = new int[2];
        	for(int i=0; i <= 2; i++)
        	{       		
    			iDCR = GetPL2303VendorCommand(usbDevConn, i + 0x80);
    			if (iDCR[0] < 0)  {
    				if(bDebugMesg_EEPROMCommand) DumpMsg("fail GetPL2303_DCR;");
    				return iDCR[0];
    			}
    			DumpMsg("Final DCR["+ i + "] = 0x" + IntToHex2(iDCR[1]));
        	}
        }else {
        	DumpMsg("Wrong type:" + info.getUARTType());
        	return -1;
        }
        
        try {
			res = setupUART(usbDevConn,	iDevIndex, info.getUARTType(), BaudRate.B9600, DataBits.D8, StopBits.S1, Parity.NONE, FlowControl.OFF );
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        if (res < 0) {
            DumpMsg("fail to InitUARTChipset: setup");
            return res;
        }
        
        return 0;
	}
	
	/**
	 * Saves the register read at 0x81, writes 255 through index 1, reads it back and tests the low
	 * four bits. All four set leads into the D branch, which reads 0xFA and 0xFB to refine the
	 * type; otherwise the type becomes HXA. The saved value is written back afterwards.
	 */
	private int checkPL2303ChipType(UsbDeviceInfo info) {
		int res = 0;
		int[] iTmpData = new int[2];
		int[] iFAFBData = new int[2];
		UsbDeviceConnection usbDevConn = info.getDeviceConn();

		iTmpData = GetPL2303VendorCommand(usbDevConn, 0x81);
		if (iTmpData[0] < 0) {
			DumpMsg ("fail checkPL2303ChipType;");
	    	return iTmpData[0];
	    }
		DumpMsg ("old Config Value:0x" + IntToHex2(iTmpData[1]));
		int iOldData = iTmpData[1];
		
		res = SetPL2303VendorCommand(usbDevConn, 1, 255);
		if (res < 0) {
			DumpMsg ("fail checkPL2303ChipType;");
	    	return res;
	    }
		
		iTmpData = GetPL2303VendorCommand(usbDevConn, 0x81);
		if (iTmpData[0] < 0) {
			DumpMsg ("fail checkPL2303ChipType;");
	    	return iTmpData[0];
	    }
		   
		DumpMsg ("checkPL2303ChipType data: 0x" + IntToHex2(iTmpData[1]));

		// For example, a read-back of 0x3F has low bits 0xF and takes the D branch, while 0x30
		// gives 0x0 and sets HXA.
		if((iTmpData[1] & 0x0f) == 0x0f){ //D serial
			DumpMsg ("PL2303 D serial");
			info.setUARTYpe(PL2303HXDTYPE);
			
			iTmpData = GetPL2303_EEPROMData(usbDevConn, 0xFA);
			if (iTmpData[0] < 0) {
				DumpMsg ("fail checkPL2303ChipType;");
		    	return iTmpData[0];
		    }
			
			DumpMsg ("FA data: 0x" + IntToHex2(iTmpData[1]));
			iFAFBData[0] = iTmpData[1];
			
			iTmpData = GetPL2303_EEPROMData(usbDevConn, 0xFB);
			if (iTmpData[0] < 0) {
				DumpMsg ("fail checkPL2303ChipType;");
		    	return iTmpData[0];
		    }
			
			DumpMsg ("FB data: 0x" + IntToHex2(iTmpData[1]));
			iFAFBData[1] = iTmpData[1];
			
			// Only the FA/FB pairs 01/04 and 01/03 change the type, both to HXA. The pairs 02/04
			// and 03/04, and every other pair, keep HXD and only log.
			if(iFAFBData[0] == 0x01 && iFAFBData[1] == 0x04){
				DumpMsg ("PL2303SA chip");
				info.setUARTYpe(PL2303HXATYPE);
			}else if(iFAFBData[0] == 0x02 && iFAFBData[1] == 0x04){
				DumpMsg ("PL2303EA chip");
			}else if(iFAFBData[0] == 0x03 && iFAFBData[1] == 0x04){
				DumpMsg ("PL2303RA chip");
			}else if(iFAFBData[0] == 0x01 && iFAFBData[1] == 0x03){
				DumpMsg ("PL2303HXC chip");
				info.setUARTYpe(PL2303HXATYPE);
			}else {
				DumpMsg ("PL2303HXD chip");
			}
		}else{//A serial
			DumpMsg ("PL2303 A serial");
			info.setUARTYpe(PL2303HXATYPE);
		}    
		
		// The write-back uses the same call form as the probe write, restoring the register as it
		// was before the probe.
		res = SetPL2303VendorCommand(usbDevConn, 1, iOldData);
		if (res < 0) {
			DumpMsg ("fail checkPL2303ChipType;");
	    	return res;
	    }
		
		return 0;
	}
	
	/**
	 * When bit 0x08 of the register read at 0x81 is set, it sends two vendor writes and marks the
	 * device as RS485. It returns the last transfer's result, which can be a positive byte count,
	 * so callers test only for a negative value.
	 */
	private int checkRS485Mode(UsbDeviceInfo info) {
		int[] iTmpData = new int[2];
		UsbDeviceConnection usbDevConn = info.getDeviceConn();

		iTmpData = GetPL2303VendorCommand(usbDevConn, 0x81);
		if (iTmpData[0] < 0) {
			DumpMsg ("fail checkRS485Mode;");
	    	return iTmpData[0];
	    }
		DumpMsg ("DCR[1] = 0x" + IntToHex2(iTmpData[1]));
		
		if((iTmpData[1] & 0x08) == 0x08){ //RS485 Mode
			iTmpData[0] = SetPL2303VendorCommand(usbDevConn, 0, 0x31);
			if (iTmpData[0] < 0) {
				DumpMsg ("fail checkRS485Mode;");
		    	return iTmpData[0];
		    }
			
			iTmpData[0] = SetPL2303VendorCommand(usbDevConn, 1, 0x08);
			if (iTmpData[0] < 0) {
				DumpMsg ("fail checkRS485Mode;");
		    	return iTmpData[0];
		    }			
			DumpMsg ("RS485 Mode detected");
			info.SetIsRS485Mode(true);
		}		
		return iTmpData[0];
	}
	
    /**
     * Reprograms the line of a slot that already has a device; it returns 0 on success, -1 when no
     * device or a negative index, -2 when the slot is empty and -3 when programming fails. It also
     * changes the polling delay when the slot has a thread.
     */
    public int  setup(int iDevIndex, BaudRate baudrate, DataBits databits, StopBits stopbits, Parity parity, FlowControl fc)throws IOException{

    	int res = 0;
    	if (gUsbDeviceCount == 0 || iDevIndex < 0 ) return -1;    		
    	
    	UsbDeviceInfo usbDevInfo = (iDevIndex >= 0  )? this.gUsbDeviceInfoList[iDevIndex]:null;   	
    	
    	if (usbDevInfo == null || usbDevInfo.getUsbDevice() == null) {	    		
			DumpMsg("getUsbDevice() == null");
			return -2;    		
    	}    	
    	
		try {
			res = setupUART(usbDevInfo.getDeviceConn(), iDevIndex, usbDevInfo.getUARTType(), baudrate, databits, stopbits, parity, fc);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
        if (res < 0) {
            DumpMsg("fail to setup:setupUART");
            return -3;
        } 
        
		return res;
    }	    
    
    /**
     * Reads the current line coding into the shared buffer, maps the enum to an integer rate, sets
     * the polling delay, fills in the new coding and writes it, then turns break off and applies
     * flow control. Each failed step returns its negative code and skips the rest.
     */
    private int setupUART(UsbDeviceConnection usbDevConn , int iDevIndex, int type, BaudRate baudrate, DataBits databits, StopBits stopbits, Parity parity, FlowControl fc)throws IOException{
        byte[] buffer = mPortSetting;
        
        int res = 0;
        int baud = 9600;
    	
        if (usbDevConn == null) {    
    		DumpMsg("Connection closed");
            return -1;
        }	
        

        // This read must succeed before anything else is sent; its bytes are overwritten below, so
        // the values it returns are only logged.
        res = usbDevConn.controlTransfer(GET_LINE_REQUEST_TYPE, GET_LINE_REQUEST, 0, 0, buffer, 7, WrCTRLTransferTimeOut);
        if (res < 0) {
            DumpMsg("fail to setup:get line request");
            return res;
        }       
        DumpMsg("Current serial configuration:" + buffer[0] + "," + buffer[1] + "," + buffer[2] + "," +buffer[3] + "," +buffer[4] + "," + buffer[5] + "," +buffer[6] );
        
        switch(baudrate) {
        	case B0:
        		baud = 0;
        		break;
        	case B75:
        		baud = 75;
        		break;
			case B150:
				baud = 150;
				break;
			case B300:
				baud = 300;
				break;
			case B600:
				baud = 600;
				break;
        	case B1200:
        		baud = 1200;
				break;
        	case B1800:
        		baud = 1800;
				break;
        	case B2400:
        		baud = 2400;
				break;
        	case B4800:
        		baud = 4800;
				break;
        	case B9600:
        		baud = 9600;
				break;
        	case B14400:
        		baud = 14400;
				break;
        	case B19200:
        		baud = 19200;
				break;
        	case B38400:
        		baud = 38400;
				break;
        	case B57600:
        		baud = 57600;
				break;
        	case B115200:
        		baud = 115200;
				break;
        	case B230400:
        		baud = 230400;
				break;
        	case B460800:
        		baud = 460800;
				break;
        	case B614400:
        		baud = 614400;
				break;
        	case B921600:
        		baud = 921600;
				break;
        	case B1228800:
        		baud = 1228800;
				break;
        	case B2457600:
        		baud = 2457600;
				break;
        	case B3000000:
        		baud = 3000000;
				break;
        	case B6000000:
        		baud = 6000000;
				break;
        	default:
        		DumpMsg("Baudrate not supported:" + baudrate);
        		return -2;
        }
        
    	// This rejection applies only when the stored type is 0; every type code in this class is
    	// 2 or higher, so those types pass.
    	if (baud > MAX_BAUDRARE && type == 0)
    	{
    		DumpMsg("Baudrate not supported: Only PL2303HX supports the higher baudrates");
			DumpMsg("Baudrate:" + baud + ";Type=" + type);
    		return -2;
    	}
    	
    	// The polling delay changes here, before the line coding is sent, so a later failure
    	// leaves the new delay in place.
    	if(this.gReadThreadList[iDevIndex].mThread != null)
		{
			this.SetThreadDelayTime(this.gReadThreadList[iDevIndex], baudrate);
			DumpMsg("SetThreadDelayTime:" + baud);
		}    	
        
        DumpMsg ("setup:" + baud   );
        // Packs the rate least significant byte first: 115200 is 0x0001C200, stored as 0x00, 0xC2,
        // 0x01, 0x00.
        buffer[0] = (byte)(baud & 0xff); //LSB
        buffer[1] = (byte)(baud >> 8 & 0xff);
        buffer[2] = (byte)(baud >> 16 & 0xff);
        buffer[3] = (byte)(baud >> 24 & 0xff); //MSB
        
        switch(stopbits)
        {
        	case S1:            	
           	  	buffer[4] = 0x00;
        	  	break;           
        	case S2:
           	  	buffer[4] = 0x02;
        	  	break;           
        	default:
        		DumpMsg("Stopbit setting not supported");
           	  	return -3;               
        }
        
        switch(parity)
        {
	      	case NONE:
	      	  	buffer[5] = 0x00;
	    	  	break;
	      	case ODD:
	      	  	buffer[5] = 0x01;
	    	  	break;
	      	case EVEN:
	      	  	buffer[5] = 0x02;
	    	  	break;
	      	default:
	      		DumpMsg("Parity setting not supported");
	      	  	return -4;
        }
        
        switch(databits)
        {
      		case D5:
      	  		buffer[6] = 0x05;
        	  	break;
      		case D6:
      	  		buffer[6] = 0x06;
        	  	break;
      		case D7:
      	  		buffer[6] = 0x07;
        	  	break;
      		case D8:
      	  		buffer[6] = 0x08;
        	  	break;
      		default:
      			DumpMsg("Databit setting not supported");
      	  		return -5;
        }
        
        res = usbDevConn.controlTransfer(SET_LINE_REQUEST_TYPE, SET_LINE_REQUEST, 0, 0,
                        buffer, 7, WrCTRLTransferTimeOut);
        
        if (res < 0) {
            DumpMsg("Error in setting serial configuration");
            return res;
        } 
        DumpMsg("New serial configuration:" + buffer[0] + "," + buffer[1] + "," + buffer[2] + "," +buffer[3] + "," +buffer[4] + "," + buffer[5] + "," +buffer[6] );

        // Sends break off with no data stage, so an earlier break condition does not stay on after
        // setup.
        res = usbDevConn.controlTransfer(BREAK_REQUEST_TYPE, BREAK_REQUEST, 
        		BREAK_OFF, 0, null, 0, WrCTRLTransferTimeOut);
        if (res < 0) {
            DumpMsg("fail to setup:break off");
            return res;
        } 
        
        // Each vendor write uses value 0 and puts the flow mode in the index field: 0x00 for OFF,
        // 0x41 for RTS/CTS, 0x08 for DTR/DSR on HXD only, 0xC0 for XON/XOFF.
        switch(fc)
        {
	        case OFF:
            	res = usbDevConn.controlTransfer(VENDOR_WRITE_REQUEST_TYPE, VENDOR_WRITE_REQUEST,  0x0, 0x00, null, 0, WrCTRLTransferTimeOut);
		        if (res < 0) {
		            DumpMsg("fail to setup:write request");
		            return res;
		        } 
		        DumpMsg("FlowControl disabled");
	        	break;
	        case RTSCTS:
	        	res = usbDevConn.controlTransfer(VENDOR_WRITE_REQUEST_TYPE, VENDOR_WRITE_REQUEST, 0x0, 0x41, null, 0, WrCTRLTransferTimeOut);
		        if (res < 0) {
		            DumpMsg("fail to setup");
		            return res;
		        } 
		        DumpMsg("RTS/CTS FlowControl enabled");
	        	break;
	        case RFRCTS:
	        	//To Do	        	
	        	break;
	        case DTRDSR:
	        	if (PL2303HXDTYPE == type){
		        	res = usbDevConn.controlTransfer(VENDOR_WRITE_REQUEST_TYPE, VENDOR_WRITE_REQUEST, 0x00, 0x08, null, 0, WrCTRLTransferTimeOut);
			        if (res < 0) {
			            Log.d(TAG, "fail to setup");
			            return res;
			        } 
		        }	        	
	        	break;
	        case XONXOFF:
			    	        	
	        	res = usbDevConn.controlTransfer(VENDOR_WRITE_REQUEST_TYPE, VENDOR_WRITE_REQUEST, 0x00, 0xC0, null, 0, WrCTRLTransferTimeOut);
		        if (res < 0) {
		            Log.d(TAG, "fail to setup");
		            return res;
		        } 
	        	break;
        	default:
        		DumpMsg("failed to FlowControl ");
        		return -6;
        }

		return 0;
    }
    
	/**
	 * Reports whether the slot's stored type is HXD. The index must be 0 to 3, as the slot array
	 * is read without a bounds check.
	 */
	public boolean PL2303Device_IsSupportChip(int iDevIndex)
	{
		boolean blnSupport = false;
		UsbDeviceInfo info = this.gUsbDeviceInfoList[iDevIndex];
		if(PL2303HXDTYPE == info.getUARTType()){
			blnSupport =  true;
			DumpMsg ("PL2303HXD chip");
		}
		else{
			DumpMsg ("no PL2303HXD chip");
		}
		
		DumpMsg ("PL2303 chip can support this Android: " + String.valueOf( blnSupport));
		return blnSupport;
	}
	
	/**
	 * Formats the low 8 bits as two lowercase hex digits: 0x3A becomes "3a", 300 (0x12C) becomes
	 * "2c", and -1 becomes "ff".
	 */
	private String IntToHex2(int iDec)
	{        
        char[] retVal = new char[2];
        retVal[0] = Character.forDigit(((iDec>>4)&0x0F), 16);
        retVal[1] = Character.forDigit((iDec&0x0F), 16);
        return (new String(retVal));
    }	

	/**
	 * The first integer goes into the setup packet's value field and the second into its index
	 * field. It returns the transfer result, negative on failure.
	 */
	private int SetPL2303VendorCommand(UsbDeviceConnection usbDevConn, int iIndex, int iValue)
	{
		if(bDebugMesg_VendorCommand) DumpMsg("Enter SetPL2303VendorCommand");
        if (usbDevConn == null) {
        	if(bDebugMesg_VendorCommand) DumpMsg("Connection closed");
            return -1;
        }        
        if(bDebugMesg_VendorCommand) DumpMsg ("value-index: 0x" + IntToHex2(iIndex)+"-0x" + IntToHex2(iValue));
        int send = usbDevConn.controlTransfer(VENDOR_WRITE_REQUEST_TYPE, VENDOR_WRITE_REQUEST, iIndex, iValue, null, 0, WrCTRLTransferTimeOut);
        
        if (send < 0) {  
        	if(bDebugMesg_VendorCommand) DumpMsg("Failed : SetPL2303VendorCommand");
        	return send;
        }
        
    	if(bDebugMesg_VendorCommand) DumpMsg("Exit SetPL2303VendorCommand");
        return send;
	}
	
	//iRet[0]: For initial value iRet[0] = 0; if it is < 0, then show error
	//iRet[1]: For real return value
	private int[] GetPL2303VendorCommand(UsbDeviceConnection usbDevConn, int iIndex )
	{
		byte[] iRetData = {0x00};
		int[] iRet = new int[2];
		iRet[0] = 0;
		
		if(bDebugMesg_VendorCommand) DumpMsg ("Enter GetPL2303VendorCommand");
        if(bDebugMesg_VendorCommand) DumpMsg ("value: 0x" + IntToHex2(iIndex));
        
        if (usbDevConn == null) {
        	if(bDebugMesg_VendorCommand) DumpMsg("Connection closed");
        	iRet[0] = -1;
            return iRet;
        }
        
        iRet[0] = usbDevConn.controlTransfer(VENDOR_READ_REQUEST_TYPE, VENDOR_READ_REQUEST, iIndex, 0, iRetData,
                        1,  WrCTRLTransferTimeOut);
        
        if (iRet[0] < 0) {  
        	if(bDebugMesg_VendorCommand) DumpMsg("Faild: " + "GetPL2303VendorCommand");
            return iRet;
        }        
        
        // The byte is widened with its sign, so 0x9A arrives as -102; callers test single bits
        // with masks, which still work.
        iRet[1] = iRetData[0];
        if(bDebugMesg_VendorCommand) DumpMsg ("Exit GetPL2303VendorCommand" + ", Data: 0x" + IntToHex2(iRet[1]) );
        return iRet;
	}
	
	//iRet[0]: For initial value iRet[0] = 0; if it is < 0, then show error
	//iRet[1]: For real return value
	private int[] GetPL2303_EEPROMData(UsbDeviceConnection usbDevConn, int iIndex)
	{
		if(bDebugMesg_EEPROMCommand) DumpMsg ("Enter GetPL2303_EEPROMData");
		int[] iRet = new int[2];
		
        iRet = GetPL2303VendorCommand(usbDevConn, 0x84);
        if (iRet[0] < 0) {  
        	if(bDebugMesg_EEPROMCommand) DumpMsg ("fail GetPL2303_EEPROMData;");
            return iRet;
        }

        if(bDebugMesg_EEPROMCommand) DumpMsg ("1_ data: 0x" + IntToHex2(iRet[1]));
        
        iRet[0] = SetPL2303VendorCommand(usbDevConn, 0x04, iIndex);
        if (iRet[0] < 0) {  
        	if(bDebugMesg_EEPROMCommand) DumpMsg ("fail GetPL2303_EEPROMData;");
            return iRet;
        }
        
        iRet = GetPL2303VendorCommand(usbDevConn, 0x84);
        if (iRet[0] < 0) {  
        	if(bDebugMesg_EEPROMCommand) DumpMsg ("fail GetPL2303_EEPROMData;");
            return iRet;
        }

        if(bDebugMesg_EEPROMCommand) DumpMsg ("2_ data: 0x" + IntToHex2(iRet[1]));
        
        iRet = GetPL2303VendorCommand(usbDevConn, 0x83);
        if (iRet[0] < 0) {  
        	if(bDebugMesg_EEPROMCommand) DumpMsg ("fail GetPL2303_EEPROMData;");
            return iRet;
        }
        
        if(bDebugMesg_EEPROMCommand) DumpMsg ("3_ data: 0x" + IntToHex2(iRet[1]));
        
        if(bDebugMesg_EEPROMCommand) DumpMsg ("Exit GetPL2303_EEPROMData");
        return iRet;      
	}
	
	/**
	 * Runs the EEPROM read sequence for addresses 0 and 1 and marks the device as having the
	 * EEPROM when the two bytes are 0x7B and 0x06. Any failed transfer sets the flag to false; a
	 * mismatch leaves it as it was and returns its current value.
	 */
	private boolean PL2303_IsEEPROM067B(UsbDeviceConnection usbDevConn, UsbDeviceInfo info)
	{
		int[] iTmp = new int[2];
		int j = 0;
		int iRet[] = new int[2];
		
		if(bDebugMesg_EEPROMCommand) DumpMsg ("Enter GetPL2303_EEPROMData");
		
		for(j=0 ; j < 2 ; j++)
		{
	        iRet = GetPL2303VendorCommand(usbDevConn, 0x84);
	        if (iRet[0] < 0) {  
	        	if(bDebugMesg_EEPROMCommand) DumpMsg ("fail GetPL2303_EEPROMData;");
	        	info.SetIsEEPROM(false);
	            return false;
	        }

	        if(bDebugMesg_EEPROMCommand) DumpMsg ("1_ data: 0x" + IntToHex2(iRet[1]));
	        
	        iRet[0] = SetPL2303VendorCommand(usbDevConn, 0x04, j);
	        if (iRet[0] < 0) {  
	        	if(bDebugMesg_EEPROMCommand) DumpMsg ("fail GetPL2303_EEPROMData;");
	        	info.SetIsEEPROM(false);
	            return false;
	        }
	        
	        iRet = GetPL2303VendorCommand(usbDevConn, 0x84);
	        if (iRet[0] < 0) {  
	        	if(bDebugMesg_EEPROMCommand) DumpMsg ("fail GetPL2303_EEPROMData;");
	        	info.SetIsEEPROM(false);
	            return false;
	        }
	        
	        if(bDebugMesg_EEPROMCommand) DumpMsg ("2_ data: 0x" + IntToHex2(iRet[1]));
	        
	        iRet = GetPL2303VendorCommand(usbDevConn, 0x83);
	        if (iRet[0] < 0) {  
	        	if(bDebugMesg_EEPROMCommand) DumpMsg ("fail GetPL2303_EEPROMData;");
	        	info.SetIsEEPROM(false);
	            return false;
	        }
	        
	        if(bDebugMesg_EEPROMCommand) DumpMsg ("3_ data: 0x" + IntToHex2(iRet[1]));
	        
	        iTmp[j] = iRet[1];
		}
		
		if(iTmp[0] == 0x7B && iTmp[1] == 0x06) {
			DumpMsg ("IsEEPROM067B: Yes ");
			info.SetIsEEPROM(true);
			return info.GetIsEEPROM();
		}else {
			DumpMsg ("IsEEPROM067B: No ");
		}
		
		return info.GetIsEEPROM();		
	}
	
	/**
	 * Sends three writes pairing each value field 0, 1 and 2 with 1, 0 and 0x44 in the index
	 * field, then reads 0x80 to 0x82. It returns the first negative result, or the status of the
	 * last read.
	 */
	private int PL2303_InitHW(UsbDeviceConnection usbDevConn)
	{
		final int RESET_EXT_DEVICE = 1;
		final int SPECIAL_SHUTDOWN = 0;
		final int ACTIVATE_EXPENDED_CMDS = 0x44;
		final int nValue[] = {RESET_EXT_DEVICE, SPECIAL_SHUTDOWN, ACTIVATE_EXPENDED_CMDS};
		int iRet[] = new int[2];
		
		DumpMsg ("Enter PL2303_InitHW");
        for(int i=0 ; i <= 2 ; i++){
	        iRet[0] = SetPL2303VendorCommand(usbDevConn, i, nValue[i]);
	        if (iRet[0] < 0) {  
	        	DumpMsg ("fail checkPL2303ChipType;");
	            return iRet[0];
	        }
        }

        for(int i=0; i <= 2; i++)
    	{    
			iRet = GetPL2303VendorCommand(usbDevConn, i + 0x80);
			if (iRet[0] < 0)  {
				if(bDebugMesg_EEPROMCommand) DumpMsg("fail GetPL2303_EEPROMData;");
				return iRet[0];
			}
			DumpMsg("DCR["+ i + "] = 0x" + IntToHex2(iRet[1]));
    	}
        
		return iRet[0];
	}
		
	/**
	 * Changes the bulk read and write timeouts for every slot at once; control transfers keep
	 * theirs. Zero is accepted, and for Android bulk transfers it means waiting with no limit.
	 */
	public boolean PL2303Device_SetCommTimeouts(int iTimeOut)
	{
		if (iTimeOut < 0)
		{
			if(bDebugMesg) Log.d("PL2303HXDLib", "Timeout Constant of read and write: Can't set < 0 ");
			return false ;
		}
		else
		{
			this.RdTransferTimeOut= iTimeOut;  
			this.TdTransferTimeOut = iTimeOut;
			DumpMsg (TAG+ " >==< " + "Timeout Constant of read and write:  "
												+ String.valueOf(RdTransferTimeOut)+ " >==<");
			return true ;
		}
	}
	
	public boolean PL2303Device_GetCommTimeouts(int iTimeOut)
	{
		return true;
	}
	
	/**
	 * GPIO 0 and 1 toggle bits 0x10 and 0x20 of the register read at 0x81 and write it back
	 * through index 1. GPIO 2 to 7 toggle two-bit fields of cached settings sent with value 0x0C
	 * or 0x06; enabling GPIO 3 on a cache of 0x01 sends 0x0D. It returns 0, a negative transfer
	 * code, or -1 for an unknown pin.
	 */
	public int PL2303HXD_Enable_GPIO(int iDevIndex, int iGPIONumber, boolean blnEnable){
		int res = 0;
		int[] iTmpData = new int[2];
		int[] iTmpData2 = new int[2];
		
    	if (gUsbDeviceCount == 0 || iDevIndex < 0 ) return -1;    		
    	
    	UsbDeviceInfo usbDevInfo = (iDevIndex >= 0  )? this.gUsbDeviceInfoList[iDevIndex]:null;   	
    	
    	if (usbDevInfo == null || usbDevInfo.getUsbDevice() == null) {	    		
			DumpMsg("getUsbDevice() == null");
			return -2;    		
    	}
    	
		UsbDeviceConnection usbDevConn = usbDevInfo.getDeviceConn();
		
		DumpMsg("Enter Enable index:" + iDevIndex + " GPIO:" + iGPIONumber);		
		switch(iGPIONumber){
			case 0:				
		        iTmpData = GetPL2303VendorCommand(usbDevConn, 0x81);
		        if (iTmpData[0] < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return iTmpData[0];
		        }  
		        
		        DumpMsg ("DCR 1 buffer: 0x" + IntToHex2(iTmpData[1]));
		        if(blnEnable){
		        	iTmpData[1] = iTmpData[1] | 0x10;
		        }else{
		        	iTmpData[1] = iTmpData[1] & ~0x10;
		        }
		        	
		        
		        iTmpData[0] = SetPL2303VendorCommand(usbDevConn, 1, iTmpData[1]);
		        if (iTmpData[0] < 0) {  
		        	DumpMsg ("fail SetPL2303VendorCommand;");
		            return iTmpData[0];
		        }
		        
		        DumpMsg ("Exit GP0_OUTPUT_ENABLE-- enable: " + blnEnable);
			break;
			case 1:	
		        iTmpData = GetPL2303VendorCommand(usbDevConn, 0x81);
		        if (iTmpData[0] < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return iTmpData[0];
		        }  
		        
		        DumpMsg ("DCR 1 buffer: 0x" + IntToHex2(iTmpData[1]));
		        if(blnEnable){
		        	iTmpData[1] = iTmpData[1] | 0x20;
		        }else{
		        	iTmpData[1] = iTmpData[1] & ~0x20;
		        }
		        iTmpData[0] = SetPL2303VendorCommand(usbDevConn, 1, iTmpData[1]);
		        if (iTmpData[0] < 0) {  
		        	DumpMsg ("fail SetPL2303VendorCommand;");
		            return iTmpData[0];
		        }
		        
		        DumpMsg ("Exit GP1_OUTPUT_ENABLE-- enable: " + blnEnable);
			break;
			case 2:	       
		        int iGPIO_2_3_Pin = usbDevInfo.GetGPIO_23_Config();
		        DumpMsg ("GPIO 2_3 conf : 0x" + IntToHex2(iGPIO_2_3_Pin ));
		        if(blnEnable){
		        	iGPIO_2_3_Pin = iGPIO_2_3_Pin | 0x03;
		        }else{
		        	iGPIO_2_3_Pin = iGPIO_2_3_Pin & ~0x03;
		        }

		        // For GPIO 2 and 3 the cache is updated before the write, so a failed transfer
		        // leaves the cache holding a value the device never got.
		        usbDevInfo.SetGPIO_23_Config(iGPIO_2_3_Pin);
		        iTmpData2[0] = SetPL2303VendorCommand(usbDevConn, 0x0C, iGPIO_2_3_Pin);
		        if (iTmpData2[0] < 0) {  
		        	DumpMsg ("fail SetPL2303VendorCommand;");
		            return iTmpData2[0];
		        }
		        
		        DumpMsg ("Enable GP2: " + String.valueOf(blnEnable ) + " New GPIO 2_3 conf : 0x" + IntToHex2(iGPIO_2_3_Pin));
				DumpMsg ("Exit GP2_OUTPUT_ENABLE-- enable: " + blnEnable);
			break;
			case 3:
				int iGPIO_2_3_Pin3 = usbDevInfo.GetGPIO_23_Config();
				DumpMsg ("GPIO 2_3 conf : 0x" + IntToHex2(iGPIO_2_3_Pin3 ));
				if(blnEnable){
					iGPIO_2_3_Pin3 = iGPIO_2_3_Pin3 | 0x0C;
		        }else{
		        	iGPIO_2_3_Pin3 = iGPIO_2_3_Pin3 & ~0x0C;
		        }
		        
		        usbDevInfo.SetGPIO_23_Config(iGPIO_2_3_Pin3);
		        iTmpData2[0] = SetPL2303VendorCommand(usbDevConn, 0x0C, iGPIO_2_3_Pin3);
		        if (iTmpData2[0] < 0) {  
		        	DumpMsg ("fail SetPL2303VendorCommand;");
		            return iTmpData2[0];
		        }
		        
		        DumpMsg ("Enabl GP3: " + String.valueOf(blnEnable) + " New GPIO 2_3 conf : 0x" + IntToHex2(iGPIO_2_3_Pin3));
				DumpMsg ("Exit GP3_OUTPUT_ENABLE-- enable: " + blnEnable);
			break;
			case 4:
				int iGPIO_4567 = usbDevInfo.GetGPIO_4567_Config();
				DumpMsg ("GPIO 4567 conf : 0x" + IntToHex2(iGPIO_4567 ));
				if(blnEnable){
					iGPIO_4567 = iGPIO_4567 | 0x03;
		        }else{
		        	iGPIO_4567 = iGPIO_4567 & ~0x03;
		        }
		        
		        iTmpData2[0] = SetPL2303VendorCommand(usbDevConn, 0x06, iGPIO_4567);
		        if (iTmpData2[0] < 0) {  
		        	DumpMsg ("fail SetPL2303VendorCommand;");
		            return iTmpData2[0];
		        }
		        // For GPIO 4 to 7 the cache changes only after the write succeeds.
		        usbDevInfo.SetGPIO_4567_Config(iGPIO_4567);
		        
		        DumpMsg ("Enabl GP4: " + String.valueOf(blnEnable) + " New GPIO 4567 conf : 0x" + IntToHex2(iGPIO_4567));
				DumpMsg ("Exit GP4_OUTPUT_ENABLE-- enable: " + blnEnable);
			break;
			case 5:
				int iGPIO_45673 = usbDevInfo.GetGPIO_4567_Config();
				DumpMsg ("GPIO 4567 conf : 0x" + IntToHex2(iGPIO_45673 ));
				if(blnEnable){
					iGPIO_45673 = iGPIO_45673 | 0x0C;
		        }else{
		        	iGPIO_45673 = iGPIO_45673 & ~0x0C;
		        }

		        iTmpData2[0] = SetPL2303VendorCommand(usbDevConn, 0x06, iGPIO_45673);
		        if (iTmpData2[0] < 0) {  
		        	DumpMsg ("fail SetPL2303VendorCommand;");
		            return iTmpData2[0];
		        }
				usbDevInfo.SetGPIO_4567_Config(iGPIO_45673);
				DumpMsg ("Enabl GP5: " + String.valueOf(blnEnable) + " New GPIO 4567 conf : 0x" + IntToHex2(iGPIO_45673));
				DumpMsg ("Exit GP5_OUTPUT_ENABLE-- enable: " + blnEnable);
			break;
			case 6:
				int iGPIO_45676 = usbDevInfo.GetGPIO_4567_Config();
				DumpMsg ("GPIO 4567 conf : 0x" + IntToHex2(iGPIO_45676 ));
				if(blnEnable){
					iGPIO_45676 = iGPIO_45676 | 0x30;
		        }else{
		        	iGPIO_45676 = iGPIO_45676 & ~0x30;
		        }
				
		        iTmpData2[0] = SetPL2303VendorCommand(usbDevConn, 0x06, iGPIO_45676);
		        if (iTmpData2[0] < 0) {  
		        	DumpMsg ("fail SetPL2303VendorCommand;");
		            return iTmpData2[0];
		        }
				usbDevInfo.SetGPIO_4567_Config(iGPIO_45676);
				DumpMsg ("Enabl GP6: " + String.valueOf(blnEnable) + " New GPIO 4567 conf : 0x" + IntToHex2(iGPIO_45676));
				DumpMsg ("Exit GP6_OUTPUT_ENABLE-- enable: " + blnEnable);
			break;
			case 7:
				int iGPIO_45677 = usbDevInfo.GetGPIO_4567_Config();
				DumpMsg ("GPIO 4567 conf : 0x" + IntToHex2(iGPIO_45677 ));
				if(blnEnable){
					iGPIO_45677 = iGPIO_45677 | 0xC0;
		        }else{
		        	iGPIO_45677 = iGPIO_45677 & ~0xC0;
		        }
				
		        iTmpData2[0] = SetPL2303VendorCommand(usbDevConn, 0x06, iGPIO_45677);
		        if (iTmpData2[0] < 0) {  
		        	DumpMsg ("fail SetPL2303VendorCommand;");
		            return iTmpData2[0];
		        }
				usbDevInfo.SetGPIO_4567_Config(iGPIO_45677);
				DumpMsg ("Enabl GP7: " + String.valueOf(blnEnable) + " New GPIO 4567 conf : 0x" + IntToHex2(iGPIO_45677));
				DumpMsg ("Exit GP7_OUTPUT_ENABLE-- enable: " + blnEnable);
			break;
			default:{
				DumpMsg ("No GPIO number");
				return -1;
			}
		}		
		DumpMsg ("Exit Enable_GPIO ");
		return 	res;	
	}
	
	/**
	 * GPIO 0 and 1 set bits 0x40 and 0x80 in the register read at 0x81, and GPIO 2 and 3 set bits
	 * 0x01 and 0x02 of the value read at 0x8D, written back with value 0x0D. GPIO 4 to 7 change
	 * bits 0x01 to 0x08 of a cached byte sent with value 0x07. Only iValue 1 sets a pin; any other
	 * value clears it.
	 */
	public int PL2303HXD_Set_GPIO_Value(int iDevIndex, int iGPIONumber, int iValue){
		int res = 0;
		int[] iTmpData = new int[2];
		
    	if (gUsbDeviceCount == 0 || iDevIndex < 0 ) return -1;    		
    	
    	UsbDeviceInfo usbDevInfo = (iDevIndex >= 0  )? this.gUsbDeviceInfoList[iDevIndex]:null;   	
    	
    	if (usbDevInfo == null || usbDevInfo.getUsbDevice() == null) {	    		
			DumpMsg("getUsbDevice() == null");
			return -2;    		
    	}
    	
		UsbDeviceConnection usbDevConn = usbDevInfo.getDeviceConn();
		
		DumpMsg("Enter PL2303HXD_Set_GPIO_Value" + iDevIndex +  " GPIO:" + iGPIONumber);
		switch(iGPIONumber){
			case 0:
		        iTmpData = GetPL2303VendorCommand(usbDevConn, 0x81);
		        if (iTmpData[0] < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return iTmpData[0];
		        }  
		        
		        DumpMsg ("DCR 1 buffer: 0x" + IntToHex2(iTmpData[1]));
		        if(iValue == 1){
		        	iTmpData[1] = iTmpData[1] | 0x40;
		        }else{
		        	iTmpData[1] = iTmpData[1] & ~0x40;
		        }
		        
		        iTmpData[0] = SetPL2303VendorCommand(usbDevConn, 1, iTmpData[1]);
		        if (iTmpData[0] < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return iTmpData[0];
		        }  
		        DumpMsg ("Exit GP0_SET_VALUE-- val: 0x" + iValue);
			break;
			case 1:
		        iTmpData = GetPL2303VendorCommand(usbDevConn, 0x81);
		        if (iTmpData[0] < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return iTmpData[0];
		        }  
		        
		        DumpMsg ("DCR 1 buffer: 0x" + IntToHex2(iTmpData[1]));
		        if(iValue == 1){
		        	iTmpData[1] = iTmpData[1] | 0x80;
		        }else{
		        	iTmpData[1] = iTmpData[1] & ~0x80;
		        }
		        
		        iTmpData[0] = SetPL2303VendorCommand(usbDevConn, 1, iTmpData[1]);
		        if (iTmpData[0] < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return iTmpData[0];
		        }  
		        DumpMsg ("Exit GP1_SET_VALUE-- val: 0x" + iValue);
			break;
			case 2:
		        iTmpData = GetPL2303VendorCommand(usbDevConn, 0x8D); //Get GPIO23 Value
		        if (iTmpData[0] < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return iTmpData[0];
		        }  
		        
		        DumpMsg ("GPIO23 data: 0x" + IntToHex2(iTmpData[1]));
		        if(iValue == 1){
		        	iTmpData[1] = iTmpData[1] | 0x01;
		        }else{
		        	iTmpData[1] = iTmpData[1] & ~0x01;
		        }

		        DumpMsg ("GPIO23 new data: 0x" + IntToHex2(iTmpData[1]));
		        
		        iTmpData[0] = SetPL2303VendorCommand(usbDevConn, 0x0D, iTmpData[1]);
		        
		        if (iTmpData[0] < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return iTmpData[0];
		        } 
		        DumpMsg ("Exit GP2_SET_VALUE-- val: 0x" + iValue);
			break;
			case 3:
		        iTmpData = GetPL2303VendorCommand(usbDevConn, 0x8D); //Get GPIO23 Value
		        if (iTmpData[0] < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return iTmpData[0];
		        }  
		        
		        DumpMsg ("GPIO23 data: 0x" + IntToHex2(iTmpData[1]));
		        if(iValue == 1){
		        	iTmpData[1] = iTmpData[1] | 0x02;
		        }else{
		        	iTmpData[1] = iTmpData[1] & ~0x02;
		        }
		        DumpMsg ("GPIO23 new data: 0x" + IntToHex2(iTmpData[1]));
		        
		        iTmpData[0] = SetPL2303VendorCommand(usbDevConn, 0x0D, iTmpData[1]);
		        
		        if (iTmpData[0] < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return iTmpData[0];
		        }
		        DumpMsg ("Exit GP3_SET_VALUE-- val: 0x" + iValue);
			break;
			case 4:
				int iGPIO4567_Pre_Output = usbDevInfo.GetGPIO_4567_Pre_Output_Data();
		        DumpMsg ("GPIO4567 data: 0x" + IntToHex2(iGPIO4567_Pre_Output));
		        if(iGPIO4567_Pre_Output == 0){
		        	iGPIO4567_Pre_Output = 0x00;
		        }
		        if(iValue == 1){
		        	iGPIO4567_Pre_Output = iGPIO4567_Pre_Output | 0x01;
		        }else{
		        	iGPIO4567_Pre_Output = iGPIO4567_Pre_Output & ~0x01;
		        }
		        
		        // The cache is stored before the write, so a failed transfer leaves it ahead of
		        // the device.
		        usbDevInfo.SetGPIO_4567_Pre_Output_Data(iGPIO4567_Pre_Output);
		        DumpMsg ("GPIO4567 new data: 0x" + IntToHex2(iGPIO4567_Pre_Output));
		        
		        res = SetPL2303VendorCommand(usbDevConn, 0x07, iGPIO4567_Pre_Output);
		        if (res < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return res;
		        }
		        DumpMsg ("Exit GP4_SET_VALUE-- val: 0x" + iValue);
			break;
			case 5:
				int iGPIO45675_Pre_Output = usbDevInfo.GetGPIO_4567_Pre_Output_Data();
		        DumpMsg ("GPIO4567 data: 0x" + IntToHex2(iGPIO45675_Pre_Output));
		        if(iGPIO45675_Pre_Output == 0){
		        	iGPIO45675_Pre_Output = 0x00;
		        }
		        if(iValue == 1){
		        	iGPIO45675_Pre_Output = iGPIO45675_Pre_Output | 0x02;
		        }else{
		        	iGPIO45675_Pre_Output = iGPIO45675_Pre_Output & ~0x02;
		        }
		        
		        usbDevInfo.SetGPIO_4567_Pre_Output_Data(iGPIO45675_Pre_Output);
		        DumpMsg ("GPIO4567 new data: 0x" + IntToHex2(iGPIO45675_Pre_Output));
		        
		        res = SetPL2303VendorCommand(usbDevConn, 0x07, iGPIO45675_Pre_Output);
		        if (res < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return res;
		        }
		        DumpMsg ("Exit GP5_SET_VALUE-- val: 0x" + iValue);
			break;
			case 6:
				int iGPIO45676_Pre_Output = usbDevInfo.GetGPIO_4567_Pre_Output_Data();
		        DumpMsg ("GPIO4567 data: 0x" + IntToHex2(iGPIO45676_Pre_Output));
		        if(iGPIO45676_Pre_Output == 0){
		        	iGPIO45676_Pre_Output = 0x00;
		        }
		        if(iValue == 1){
		        	iGPIO45676_Pre_Output = iGPIO45676_Pre_Output | 0x04;
		        }else{
		        	iGPIO45676_Pre_Output = iGPIO45676_Pre_Output & ~0x04;
		        }
		        
		        usbDevInfo.SetGPIO_4567_Pre_Output_Data(iGPIO45676_Pre_Output);
		        DumpMsg ("GPIO4567 new data: 0x" + IntToHex2(iGPIO45676_Pre_Output));
		        
		        res = SetPL2303VendorCommand(usbDevConn, 0x07, iGPIO45676_Pre_Output);
		        if (res < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return res;
		        }
		        DumpMsg ("Exit GP6_SET_VALUE-- val: 0x" + iValue);
			break;
			case 7:
				int iGPIO45677_Pre_Output = usbDevInfo.GetGPIO_4567_Pre_Output_Data();
		        DumpMsg ("GPIO4567 data: 0x" + IntToHex2(iGPIO45677_Pre_Output));
		        if(iGPIO45677_Pre_Output == 0){
		        	iGPIO45677_Pre_Output = 0x00;
		        }
		        if(iValue == 1){
		        	iGPIO45677_Pre_Output = iGPIO45677_Pre_Output | 0x08;
		        }else{
		        	iGPIO45677_Pre_Output = iGPIO45677_Pre_Output & ~0x08;
		        }
		        
		        usbDevInfo.SetGPIO_4567_Pre_Output_Data(iGPIO45677_Pre_Output);
		        DumpMsg ("GPIO4567 new data: 0x" + IntToHex2(iGPIO45677_Pre_Output));
		        
		        res = SetPL2303VendorCommand(usbDevConn, 0x07, iGPIO45677_Pre_Output);
		        if (res < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return res;
		        }	 
		        DumpMsg ("Exit GP7_SET_VALUE-- val: 0x" + iValue);
			break;
			default:{
				DumpMsg ("No GPIO number");
				return -1;
			}
		}	
		
		DumpMsg ("Exit PL2303HXD_Set_GPIO_Value ");
		return 	0;
	}
	
	/**
	 * Returns {status, level} with the level reduced to 0 or 1; status is negative on failure, -1
	 * for an unknown pin. GPIO 0-1 read bits 0x40 and 0x80 at 0x81, 2-3 bits 0x01 and 0x02 at
	 * 0x8D, 4-7 bits 0x01 to 0x08 at 0x87. For example, 0x05 at 0x87 gives GPIO 4 high, 5 low, 6
	 * high.
	 */
	public int[] PL2303HXD_Get_GPIO_Value(int iDevIndex, int iGPIONumber){		
		int[] iTmpData = new int[2];			

    	if (gUsbDeviceCount == 0 || iDevIndex < 0 ) {
    		iTmpData[0] = -1;
    		return iTmpData;
    	}
    	
    	UsbDeviceInfo usbDevInfo = (iDevIndex >= 0  )? this.gUsbDeviceInfoList[iDevIndex]:null;   	
    	
    	if (usbDevInfo == null || usbDevInfo.getUsbDevice() == null) {	    		
			DumpMsg("getUsbDevice() == null");
			iTmpData[0] = -2;
			return iTmpData;
    	}
    	
		UsbDeviceConnection usbDevConn = usbDevInfo.getDeviceConn();
		
		DumpMsg("Enter PL2303HXD_Set_GPIO_Value ");
		switch(iGPIONumber){
			case 0:
		        iTmpData = GetPL2303VendorCommand(usbDevConn, 0x81);
		        if (iTmpData[0] < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return iTmpData;
		        }  
		        
		        DumpMsg ("DCR 1 buffer: 0x" + IntToHex2(iTmpData[1]));
		        if((iTmpData[1] & 0x40) == 0x40){
		        	iTmpData[1] = 1;
		        }else{
		        	iTmpData[1] = 0;
		        }
		        DumpMsg ("Exit GP0_GET_VALUE-- val: 0x" + iTmpData[1]);
			break;
			case 1:
		        iTmpData = GetPL2303VendorCommand(usbDevConn, 0x81);
		        if (iTmpData[0] < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return iTmpData;
		        }  
		        
		        DumpMsg ("DCR 1 buffer: 0x" + IntToHex2(iTmpData[1]));
		        if((iTmpData[1] & 0x80) == 0x80){
		        	iTmpData[1] = 1;
		        }else{
		        	iTmpData[1] = 0;
		        }
		        DumpMsg ("Exit GP1_GET_VALUE-- val: 0x" + iTmpData[1]);
			break;
			case 2:
		        iTmpData = GetPL2303VendorCommand(usbDevConn, 0x8D);
		        if (iTmpData[0] < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return iTmpData;
		        }  
		        
		        DumpMsg ("GPIO23 data: 0x" + IntToHex2(iTmpData[1]));
		        if((iTmpData[1] & 0x01) == 0x01){		        	
		        	iTmpData[1] = 1;
		        }else{
		        	iTmpData[1] = 0;
		        }
		        DumpMsg ("Exit GP2_GET_VALUE-- val: 0x" + iTmpData[1]);			
			break;
			case 3:
		        iTmpData = GetPL2303VendorCommand(usbDevConn, 0x8D);
		        if (iTmpData[0] < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return iTmpData;
		        }  
		        
		        DumpMsg ("GPIO23 data: 0x" + IntToHex2(iTmpData[1]));
		        if((iTmpData[1] & 0x02) == 0x02){		        	
		        	iTmpData[1] = 1;
		        }else{
		        	iTmpData[1] = 0;
		        }
		        DumpMsg ("Exit GP3_GET_VALUE-- val: 0x" + iTmpData[1]);
			break;
			case 4:
		        iTmpData = GetPL2303VendorCommand(usbDevConn, 0x87);
		        if (iTmpData[0] < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return iTmpData;
		        }  
		        
		        DumpMsg ("GPIO4567 data: 0x" + IntToHex2(iTmpData[1]));
		        if((iTmpData[1] & 0x01) == 0x01){		        	
		        	iTmpData[1] = 1;
		        }else{
		        	iTmpData[1] = 0;
		        }
		        DumpMsg ("Exit GP4_GET_VALUE-- val: 0x" + iTmpData[1]);
			break;
			case 5:
		        iTmpData = GetPL2303VendorCommand(usbDevConn, 0x87);
		        if (iTmpData[0] < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return iTmpData;
		        }  
		        
		        DumpMsg ("GPIO4567 data: 0x" + IntToHex2(iTmpData[1]));
		        if((iTmpData[1] & 0x02) == 0x02){		        	
		        	iTmpData[1] = 1;
		        }else{
		        	iTmpData[1] = 0;
		        }
		        DumpMsg ("Exit GP5_GET_VALUE-- val: 0x" + iTmpData[1]);
			break;
			case 6:
		        iTmpData = GetPL2303VendorCommand(usbDevConn, 0x87);
		        if (iTmpData[0] < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return iTmpData;
		        }  
		        
		        DumpMsg ("GPIO4567 data: 0x" + IntToHex2(iTmpData[1]));
		        if((iTmpData[1] & 0x04) == 0x04){		        	
		        	iTmpData[1] = 1;
		        }else{
		        	iTmpData[1] = 0;
		        }
		        DumpMsg ("Exit GP6_GET_VALUE-- val: 0x" + iTmpData[1]);
			break;
			case 7:
		        iTmpData = GetPL2303VendorCommand(usbDevConn, 0x87);
		        if (iTmpData[0] < 0) {  
		        	DumpMsg ("fail GetPL2303VendorCommand;");
		            return iTmpData;
		        }  
		        
		        DumpMsg ("GPIO4567 data: 0x" + IntToHex2(iTmpData[1]));
		        if((iTmpData[1] & 0x08) == 0x08){		        	
		        	iTmpData[1] = 1;
		        }else{
		        	iTmpData[1] = 0;
		        }
		        DumpMsg ("Exit GP7_GET_VALUE-- val: 0x" + iTmpData[1]);
			break;
			default:{
				DumpMsg ("No GPIO number");
				iTmpData[0] = -1;
				return iTmpData;
			}
		}	
		
		DumpMsg ("Exit PL2303HXD_Set_GPIO_Value ");
		return 	iTmpData;
	}
}
