/*
 * Finds supported USB depth sensors and color cameras by vendor and product ID, gets Android USB
 * permission for them, opens them and passes the file descriptor to a caller's callback.
 * findDevice or requestDevice stores the callback in permissionWrappers under a device flag.
 * RequestDevicePermission then either opens a device that already has permission right away, or
 * asks UsbManager, whose reply arrives later at mUsbReceiver under the package-specific action.
 * The same receiver, registered by the constructor, turns attach and detach broadcasts into
 * listener calls, and turns depth-sensor detaches into a native status call as well. close
 * releases the stored connections and destroy unregisters the receiver; on rooted devices
 * fixRootPermission can instead give the device nodes to this app through su.
 */
package com.drarelio.api.iminect;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class ImiUsbPermissionHelper {
    /**
     * Set by registerReceiver and cleared by destroy, so the receiver is unregistered at most once
     * per registration.
     */
    private boolean mbRegistrated = false;
    
    /**
     * Per-flag state: the callback that receives the open result, and the connection kept open so
     * close can release it later.
     */
    private class PermissionWrapper
    {
        public ImiPermissionCallbacks perMissionCallBack;
        public ImiDeviceFlags deviceFlag;

        /**
         * Holds the connection from the most recent successful open for this flag; close is what
         * closes it.
         */
        public UsbDeviceConnection deviceConn;
    }
    
    /**
     * Built from the package name in the constructor, so the permission reply action is specific
     * to this app; for example, package a.b gives a.b.USB_PERMISSION.
     */
    private String mUsbPermissionAct = null;
    private Context mContext = null;
    /**
     * Keyed by device flag, so there is at most one wrapper, and one callback, per flag at a time.
     */
    private HashMap<ImiDeviceFlags, PermissionWrapper> permissionWrappers;
    private List<ImiDevice.DeviceStateListener> mDeviceListener;
    
    /**
     * Each constant carries an int code from 1 to 6, which is exchanged as an int through toNative
     * and fromNative.
     */
    public enum ImiDeviceType
    {
        IMI_A100(1),
        IMI_A100_3D(2),
        IMI_A100M(3),
        IMI_A100S_PLUS(4),
        IMI_A100S(5),
        IMI_A200(6);

        private final int mValue;
        
        ImiDeviceType(int value)
        {
            mValue = value;
        }
        /**
         * Linear search over the constants; for example, 4 returns IMI_A100S_PLUS, while a code
         * outside 1 to 6 throws NoSuchElementException instead of returning null.
         */
        public static ImiDeviceType fromNative(int value)
        {
            for (ImiDeviceType device: ImiDeviceType.values())
            {
                if (device.mValue == value)
                {
                    return device;
                }
            }
            throw new NoSuchElementException();
        }
        
        public int toNative()
        {
            return mValue;
        }
    }

    /**
     * The two vendor IDs accepted for depth devices; only 0x2DBB is also matched against the
     * color-camera product IDs below.
     */
    private static final int IMI_DEVICE_VID_0x0AC8 = 0xAC8;
    private static final int IMI_DEVICE_VID_0x2DBB = 0x2DBB;

    private static final int IMI_DEVICE_PID_0x0001 = 0x0001;
    private static final int IMI_DEVICE_PID_0x0002 = 0x0002;
    private static final int IMI_DEVICE_PID_0x0004 = 0x0004;
    private static final int IMI_DEVICE_PID_0x0005 = 0x0005;
    private static final int IMI_DEVICE_PID_0x0101 = 0x0101;
    private static final int IMI_DEVICE_PID_0x0300 = 0x0300;
    private static final int IMI_DEVICE_PID_0x0301 = 0x0301;
    private static final int IMI_DEVICE_PID_0x0302 = 0x0302;
    private static final int IMI_DEVICE_PID_0x0303 = 0x0303;
    private static final int IMI_DEVICE_PID_0x0304 = 0x0304;
    private static final int IMI_DEVICE_PID_0x0305 = 0x0305;
    private static final int IMI_DEVICE_PID_0x0306 = 0x0306;
    private static final int IMI_DEVICE_PID_0x0307 = 0x0307;

    private static final int IMI_DEVICE_PID_0x3580 = 0x3580;         //for imi-a200

    /**
     * Color-camera product IDs, matched only under vendor 0x2DBB.
     */
    private static final int IMI_CAMERA_PID_0x0201 = 0x0201;
    private static final int IMI_CAMERA_PID_0x0202 = 0x0202;
    private static final int IMI_CAMERA_PID_0x0203 = 0x0203;
    private static final int IMI_CAMERA_PID_0x0204 = 0x0204;
    private static final int IMI_CAMERA_PID_0x0205 = 0x0205;
    private static final int IMI_CAMERA_PID_0x0206 = 0x0206;
    private static final int IMI_CAMERA_PID_0x0207 = 0x0207;
    private static final int IMI_CAMERA_PID_0x0208 = 0x0208;
    private static final int IMI_CAMERA_PID_0x0209 = 0x0209;
    
    /**
     * Result of checkDevice: the detected type, the chosen depth device and, when one was found, a
     * color camera; mUvcDev may be null.
     */
    public static class ImiDeviceWrapper {
    	private ImiDeviceType m_DevType;
    	private UsbDevice mImiDev;
    	private UsbDevice mUvcDev;
    	
    	public ImiDeviceWrapper(ImiDeviceType devtype, UsbDevice dev, UsbDevice uvcDev) {
    		m_DevType = devtype;
    		mImiDev = dev;
    		mUvcDev = uvcDev;
    	}
    	ImiDeviceType getDeviceType() {
    		return m_DevType;
    	}
    	UsbDevice getImiDev() {
    		return mImiDev;
    	}
    	UsbDevice getUvcDev() {
    		return mUvcDev;
    	}
    }
    
    /**
     * Registers the broadcast receiver at once, so each instance needs a later destroy call to
     * unregister it from the context.
     */
    public ImiUsbPermissionHelper(Context context)
    {
       
        mContext = context;
        
        mUsbPermissionAct = mContext.getPackageName() + ".USB_PERMISSION" ;
        
        permissionWrappers = new HashMap<ImiDeviceFlags, PermissionWrapper>();

        mDeviceListener = new ArrayList<ImiDevice.DeviceStateListener>();
        
        registerReceiver();
        
    }
    
    /**
     * Walks the attached USB devices once and returns the first recognized depth device with its
     * type, plus the first 0x2DBB color camera seen. Returns null when no depth device matches,
     * even if a camera was found.
     */
    public ImiDeviceWrapper checkDevice()
    {
    	ImiDeviceType imiDevType = null;
    	UsbDevice imiSelDevice = null;
    	UsbDevice uvcSelDevice = null;
        UsbManager mUsbManager = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        int Vid;
        int Pid;

        for(UsbDevice device : deviceList.values())
        {
    		Vid = device.getVendorId();
    		Pid = device.getProductId();

    		if (Vid == IMI_DEVICE_VID_0x2DBB) {
                // The first depth PID found, of either vendor, fixes the type and device, and later
                // depth devices are ignored. Which device comes first follows HashMap
                // iteration, so with several attached sensors the choice is arbitrary.
                if (imiDevType == null) {
                    switch (Pid) {
                    case IMI_DEVICE_PID_0x0001:
                        imiDevType = ImiDeviceType.IMI_A100_3D;
                        break;
                    case IMI_DEVICE_PID_0x0002:
                        imiDevType = ImiDeviceType.IMI_A100M;
                        break;
                    case IMI_DEVICE_PID_0x0005:
                        imiDevType = ImiDeviceType.IMI_A100S;
                        break;
                    case IMI_DEVICE_PID_0x0004:
                        imiDevType = ImiDeviceType.IMI_A100S_PLUS;
                        break;
                    case IMI_DEVICE_PID_0x0101:
                        imiDevType = ImiDeviceType.IMI_A100;
                        break;
                    case IMI_DEVICE_PID_0x0300:
                    case IMI_DEVICE_PID_0x0301:
                    case IMI_DEVICE_PID_0x0302:
                    case IMI_DEVICE_PID_0x0303:
                    case IMI_DEVICE_PID_0x0304:
                    case IMI_DEVICE_PID_0x0305:
                    case IMI_DEVICE_PID_0x0306:
                    case IMI_DEVICE_PID_0x0307:
                        imiDevType = ImiDeviceType.IMI_A200;
                        break;
                    default:
                        break;
                    }
                    // This runs only when imiDevType was null before the switch, so imiSelDevice
                    // is still null and any match here selects the current device.
                    if (imiSelDevice == null && imiDevType != null) {
                        imiSelDevice = device;
                    }
                }
                // The camera search runs for every 0x2DBB device, independent of the depth search,
                // so a camera is found whether it comes before or after the depth device.
                if (uvcSelDevice == null) {
                    switch (Pid) {
                    case IMI_CAMERA_PID_0x0201:
                    case IMI_CAMERA_PID_0x0202:
                    case IMI_CAMERA_PID_0x0203:
                    case IMI_CAMERA_PID_0x0204:
                    case IMI_CAMERA_PID_0x0205:
                    case IMI_CAMERA_PID_0x0206:
                    case IMI_CAMERA_PID_0x0207:
                    case IMI_CAMERA_PID_0x0208:
                    case IMI_CAMERA_PID_0x0209:
                        uvcSelDevice = device;
                        break;
                    default:
                        break;
                    }
                }
            }
            
            else if (Vid == IMI_DEVICE_VID_0x0AC8 && imiDevType == null) {
                switch (Pid) {
                case IMI_DEVICE_PID_0x3580:
                    imiDevType = ImiDeviceType.IMI_A200;
                    break;
                default:
                    break;
                }
                if (imiDevType != null) {
                    imiSelDevice = device;
                }
            }
    	}
        
        // A camera on its own does not count as a detected device.
        if (imiDevType == null)
        {
        	return null;
        }
        ImiDeviceWrapper imiDevWrapper = new ImiDeviceWrapper(imiDevType, imiSelDevice, uvcSelDevice);

        return imiDevWrapper;
    }
    
    /**
     * Filters the map from UsbManager in place through its iterator and returns that same map.
     * IMI_DEVICE keeps the depth product IDs, IMI_CAMERA keeps the accepted cameras, and any other
     * flag returns every attached device.
     */
    public HashMap<String , UsbDevice> getDeviceList(ImiDeviceFlags deviceflag)
    {

        UsbManager mUsbManager = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);
        HashMap<String , UsbDevice> deviceList = mUsbManager.getDeviceList();
        
        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        int Vid;
        int Pid;

        while ( iterator.hasNext() )
        {
            UsbDevice device = iterator.next();
            
            Vid = device.getVendorId();
            Pid = device.getProductId();
            
            switch (deviceflag)
            {
            case IMI_DEVICE:
                if ( Vid != IMI_DEVICE_VID_0x2DBB && Vid != IMI_DEVICE_VID_0x0AC8) {
                    // Removing through the iterator is what lets the loop drop entries while it
                    // walks the map's values.
                    iterator.remove();
                } else {
                    // The product check does not depend on which of the two vendors matched, so
                    // any listed ID is kept under either vendor.
                    switch (Pid) {
                    case IMI_DEVICE_PID_0x0001:
                    case IMI_DEVICE_PID_0x0002:
                    case IMI_DEVICE_PID_0x0004:
                    case IMI_DEVICE_PID_0x0005:
                    case IMI_DEVICE_PID_0x0101:
                    case IMI_DEVICE_PID_0x0300:
                    case IMI_DEVICE_PID_0x0301:
                    case IMI_DEVICE_PID_0x0302:
                    case IMI_DEVICE_PID_0x0303:
                    case IMI_DEVICE_PID_0x0304:
                    case IMI_DEVICE_PID_0x0305:
                    case IMI_DEVICE_PID_0x0306:
                    case IMI_DEVICE_PID_0x0307:
                    case IMI_DEVICE_PID_0x3580:
                        break;
                    default:
                        iterator.remove();
                        break;
                    }
                }
                break;
            
            case IMI_CAMERA:
                
                // Three accepted camera groups: 0x2DBB with 0x0201, the one ID pair outside vendor
                // 0x2DBB, and 0x2DBB with 0x0202 to 0x0209. Every other device is removed.
                boolean usbV3Cam = Vid == IMI_DEVICE_VID_0x2DBB && ( Pid == IMI_CAMERA_PID_0x0201 );
                boolean usbV2Cam = Vid == 0x5A3 && ( Pid == 0x9331);
                boolean legacyCam = Vid == IMI_DEVICE_VID_0x2DBB && ( Pid == IMI_CAMERA_PID_0x0202 ||
                        Pid == IMI_CAMERA_PID_0x0203 || Pid == IMI_CAMERA_PID_0x0205 || Pid == IMI_CAMERA_PID_0x0206 ||
                        Pid == IMI_CAMERA_PID_0x0204 || Pid == IMI_CAMERA_PID_0x0207 || Pid == IMI_CAMERA_PID_0x0208 ||
                        Pid == IMI_CAMERA_PID_0x0209);
                
                if (!(usbV3Cam || usbV2Cam || legacyCam))
                {
                    iterator.remove();
                }
                break;
            default:
                break;
            }
        }
        
        return deviceList;
    }
    
    /**
     * Classifies a single device with the same ID table checkDevice uses; returns null for cameras
     * and for unknown IDs.
     */
    public ImiDeviceType getDeviceType(UsbDevice usbDevice) {
        
        ImiDeviceType imiDevType = null;
        int Vid = usbDevice.getVendorId();
        int Pid = usbDevice.getProductId();

        if (Vid == IMI_DEVICE_VID_0x2DBB) {
            switch (Pid) {
            case IMI_DEVICE_PID_0x0001:
                imiDevType = ImiDeviceType.IMI_A100_3D;
                break;
            case IMI_DEVICE_PID_0x0002:
                imiDevType = ImiDeviceType.IMI_A100M;
                break;
            case IMI_DEVICE_PID_0x0005:
                imiDevType = ImiDeviceType.IMI_A100S;
                break;
            case IMI_DEVICE_PID_0x0004:
                imiDevType = ImiDeviceType.IMI_A100S_PLUS;
                break;
            case IMI_DEVICE_PID_0x0101:
                imiDevType = ImiDeviceType.IMI_A100;
                break;
            case IMI_DEVICE_PID_0x0300:
            case IMI_DEVICE_PID_0x0301:
            case IMI_DEVICE_PID_0x0302:
            case IMI_DEVICE_PID_0x0303:
            case IMI_DEVICE_PID_0x0304:
            case IMI_DEVICE_PID_0x0305:
            case IMI_DEVICE_PID_0x0306:
            case IMI_DEVICE_PID_0x0307:
                imiDevType = ImiDeviceType.IMI_A200;
                break;
            default:
                break;
            }
        }
        else if (Vid == IMI_DEVICE_VID_0x0AC8) {
            switch (Pid) {
            case IMI_DEVICE_PID_0x3580:
              
                imiDevType = ImiDeviceType.IMI_A200;
                break;
            }
        }
        return imiDevType;
    }

    /**
     * The returned flag is the key RequestDevicePermission and the receiver use to find a
     * callback. Unrecognized pairs return null, and that lookup then finds nothing unless a
     * wrapper was stored under a null key.
     */
    private ImiDeviceFlags getDeviceFlag(int vendorId, int productId)
    {
        if (vendorId == IMI_DEVICE_VID_0x2DBB)
        {
            switch (productId)
            {
            case IMI_CAMERA_PID_0x0201:
            case IMI_CAMERA_PID_0x0202:
            case IMI_CAMERA_PID_0x0203:
            case IMI_CAMERA_PID_0x0204:
            case IMI_CAMERA_PID_0x0205:
            case IMI_CAMERA_PID_0x0206:
            case IMI_CAMERA_PID_0x0207:
            case IMI_CAMERA_PID_0x0208:
            case IMI_CAMERA_PID_0x0209:
                
                return ImiDeviceFlags.IMI_CAMERA;
                
            case IMI_DEVICE_PID_0x0001:
            case IMI_DEVICE_PID_0x0002:
            case IMI_DEVICE_PID_0x0004:
            case IMI_DEVICE_PID_0x0005:
            case IMI_DEVICE_PID_0x0101:
            case IMI_DEVICE_PID_0x0300:
            case IMI_DEVICE_PID_0x0301:
            case IMI_DEVICE_PID_0x0302:
            case IMI_DEVICE_PID_0x0303:
            case IMI_DEVICE_PID_0x0304:
            case IMI_DEVICE_PID_0x0305:
            case IMI_DEVICE_PID_0x0306:
            case IMI_DEVICE_PID_0x0307:
                
                return ImiDeviceFlags.IMI_DEVICE;
            }
        }
        else if(vendorId == IMI_DEVICE_VID_0x0AC8) {
            switch (productId) {
            case IMI_DEVICE_PID_0x3580:
                
                return ImiDeviceFlags.IMI_DEVICE;
            }
        }
        else if(vendorId == 0x5A3 && productId == 0x9331) {
            // The camera getDeviceList accepts from outside vendor 0x2DBB.
            return ImiDeviceFlags.IMI_CAMERA;
        }
        return null;
    }

    /**
     * Reads the device's IDs and applies the same table as the two-argument overload.
     */
    private ImiDeviceFlags getDeviceFlag(UsbDevice device)
    {
        int vendorId = device.getVendorId();
        int productId = device.getProductId();
        
        return getDeviceFlag(vendorId, productId);
    }

    /**
     * Starts su and writes one chown and chmod line for the device node to it. Returns 0 when the
     * shell exits with 0, and -1 for a null device, an I/O failure, an interruption or a non-zero
     * exit.
     */
    private int setRootPermission(UsbDevice device)
    {
        if (device == null) {
            return -1;
        }
        Runtime runtime = Runtime.getRuntime();
        Process proc = null;
        OutputStreamWriter osw = null;
        // The node goes to this app alone: owned by its uid, read and write for the owner only.
        String command = "chown " + android.os.Process.myUid() + " " + device.getDeviceName()
                + " && chmod 600 " + device.getDeviceName();

        try {
            // The command is sent to su's standard input, not passed as an argument.
            proc = runtime.exec("su");
            osw = new OutputStreamWriter(proc.getOutputStream());
            osw.write(command + "\n");
            osw.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            // Closing the writer ends the shell's input, so su runs the single line and exits;
            // waitFor below depends on that exit.
            try {
                if (osw != null)
                    osw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Blocks the calling thread until the su process ends.
        try{
            if (proc != null)
                proc.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return -1;
        }

        // proc is non-null here, because exec either returned a process or the method already
        // returned -1. A non-zero exit means su ran but the chown or chmod was refused.
        if (proc.exitValue() != 0) {
            ImiLog.i("ImiUsbPermissionHelper", "Root refused to give permissions.");
            proc.destroy();
            return -1;
        }
        proc.destroy();
        return 0;
    }
    
    /**
     * Returns null when UsbManager cannot open the device; both callers then try once more before
     * reporting denial.
     */
    private UsbDeviceConnection openDevice(UsbDevice device)
    {
        UsbDeviceConnection deviceConn = null;
        
        ImiLog.d("UsbDevice("+ String.format("0x%04x",device.getProductId())+") do openDevice");
        
        UsbManager mUsbManager = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);
        deviceConn = mUsbManager.openDevice(device);
        
        return deviceConn;
    }
    
    /**
     * Two paths lead to the callback. If permission is already held, the device is opened and the
     * callback runs synchronously inside this call. Otherwise UsbManager is asked and the answer
     * arrives later through mUsbReceiver, carrying the app-specific action set in the
     * PendingIntent.
     */
    private void RequestDevicePermission(UsbDevice device)
    {
        UsbManager mUsbManager;
        PendingIntent permissionIntent;
        
        permissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(mUsbPermissionAct), 0);
        
        mUsbManager = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);
        
        if (mUsbManager.hasPermission(device))
        {
            ImiLog.d("UsbDevice("+ String.format("0x%04x",device.getProductId())+") already hasPermission");
            UsbDeviceConnection deviceConn = null;
            
            ImiDeviceFlags deviceFlag = getDeviceFlag(device);
            // The lookup uses the flag derived from this device's IDs, not the flag the caller
            // registered under, so a callback is reached only when the two agree.
            PermissionWrapper permissionWrapper = permissionWrappers.get(deviceFlag);
            
            // With no callback registered for the device's flag, nothing is opened and no one is
            // notified.
            if (permissionWrapper != null && permissionWrapper.perMissionCallBack != null)
            {
                deviceConn = openDevice(device);
                
                if (deviceConn != null)
                {
                    ImiLog.d("open UsbDevice("+ String.format("0x%04x",device.getProductId()) +") success");
                    
                    permissionWrapper.perMissionCallBack.onDevicePermissionGranted(deviceConn.getFileDescriptor(), device);
                    // Kept after the callback runs so close can release it.
                    permissionWrapper.deviceConn = deviceConn;
                }
                else
                {
                    // A single retry. If it also fails, the callback gets
                    // onDevicePermissionDenied, so a registered callback hears exactly one of
                    // granted or denied per request.
                    ImiLog.e("open UsbDevice("+ String.format("0x%04x",device.getProductId()) +") failed and retry");
                    deviceConn = openDevice(device);
                    if (deviceConn != null) {
                        ImiLog.d("open UsbDevice("+ String.format("0x%04x",device.getProductId()) +") success");
                        permissionWrapper.perMissionCallBack.onDevicePermissionGranted(deviceConn.getFileDescriptor(), device);
                        permissionWrapper.deviceConn = deviceConn;
                    }
                    else {
                        ImiLog.e("open UsbDevice("+ String.format("0x%04x",device.getProductId()) +") failed");
                        permissionWrapper.perMissionCallBack.onDevicePermissionDenied();
                    }
                }
            }
        }
        else
        {
            ImiLog.d("UsbDevice("+ String.format("0x%04x",device.getProductId())+") requestPermission");
            
            // The user's answer is delivered as a broadcast with the app-specific action and
            // handled in onReceive.
            mUsbManager.requestPermission(device, permissionIntent);
        }
    }
  
    /**
     * Handles the three actions added in registerReceiver: the permission reply, and the system
     * attach and detach broadcasts.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver()
    {
        @Override
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
             
            if (mUsbPermissionAct.equals(action)) 
            {
                // Here this is the anonymous receiver, not the helper, so the lock covers only
                // code that synchronizes on the receiver.
                synchronized (this) 
                {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                     
                    if (null == device)
                    {
                        ImiLog.e("get UsbManager.EXTRA_DEVICE error");
                        return;
                    }
                                     
                    ImiDeviceFlags deviceFlag = getDeviceFlag(device);
                    PermissionWrapper permissionWrapper = permissionWrappers.get(deviceFlag);
                     
                    // A missing granted extra counts as a denial.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) 
                    {
                        if (permissionWrapper != null && permissionWrapper.perMissionCallBack != null)
                        {
                            // Same open-and-retry sequence as the already-granted path in
                            // RequestDevicePermission, ending in either granted or denied.
                            UsbDeviceConnection deviceConn = openDevice(device);
                             
                            if (deviceConn != null)
                            {
                                ImiLog.d("open UsbDevice("+ String.format("0x%04x",device.getProductId()) +") success");
                                
                                permissionWrapper.perMissionCallBack.onDevicePermissionGranted(deviceConn.getFileDescriptor(), device);
                                permissionWrapper.deviceConn = deviceConn;
                            }
                            else
                            {
                                ImiLog.e("open UsbDevice("+ String.format("0x%04x",device.getProductId()) +") failed and retry");
                                deviceConn = openDevice(device);
                                if (deviceConn != null) {
                                    ImiLog.d("open UsbDevice("+ String.format("0x%04x",device.getProductId()) +") success");
                                    permissionWrapper.perMissionCallBack.onDevicePermissionGranted(deviceConn.getFileDescriptor(), device);
                                    permissionWrapper.deviceConn = deviceConn;
                                }
                                else {
                                    ImiLog.e("open UsbDevice("+ String.format("0x%04x",device.getProductId()) +") failed");
                                    permissionWrapper.perMissionCallBack.onDevicePermissionDenied();
                                }
                            }
                        }
                    }
                    else 
                    {
                        // A denial reaches the caller only when a callback is registered under the
                        // device's flag.
                        if (permissionWrapper != null && permissionWrapper.perMissionCallBack != null)
                        {
                            permissionWrapper.perMissionCallBack.onDevicePermissionDenied();
                        }
                    }
                }
            }
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) 
            {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (null == usbDevice)
                {
                    ImiLog.e("[DETACHED] get UsbManager.EXTRA_DEVICE error");
                    return;
                }
                String deviceName = usbDevice.getDeviceName();
                // Bus and address are the last two path segments of the device name; for example,
                // /dev/bus/usb/001/005 gives bus 1 and address 5. An empty name leaves both at 0.
                String[] usbName = !TextUtils.isEmpty(deviceName) ? deviceName.split("/") : null;
                int usbBus = 0;
                int usbAddr = 0;
                if (usbName != null) {
                    usbBus = Integer.parseInt(usbName[usbName.length - 2]);
                    usbAddr = Integer.parseInt(usbName[usbName.length - 1]);
                }
                // On detach, only depth devices are reported to the native layer; cameras are
                // reported to the listeners only.
                if (getDeviceFlag(usbDevice) == ImiDeviceFlags.IMI_DEVICE)
                {
                    NativeMethods.imiDeviceStatusChange(usbDevice.getVendorId(), usbDevice.getProductId(), usbBus,
                            usbAddr, ImiDeviceState.IMI_DEVICE_STATE_DISCONNECT.toNative());
                    ImiLog.d("[Device] pid("+ String.format("0x%04x",usbDevice.getProductId()) +") " + usbDevice.getDeviceName() + " DISCONNECT");
                    onDeviceStateChanged("[Device] pid("+ String.format("0x%04x",usbDevice.getProductId()) +") " + usbDevice.getDeviceName(), ImiDeviceState.IMI_DEVICE_STATE_DISCONNECT);
                }
                else if (getDeviceFlag(usbDevice) == ImiDeviceFlags.IMI_CAMERA)
                {
                    ImiLog.d("[Camera] pid("+ String.format("0x%04x",usbDevice.getProductId()) +") " + usbDevice.getDeviceName() + " DISCONNECT");
                    onDeviceStateChanged("[Camera] pid("+ String.format("0x%04x",usbDevice.getProductId()) +") " + usbDevice.getDeviceName(), ImiDeviceState.IMI_DEVICE_STATE_DISCONNECT);
                }
            }
            else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) 
            {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (null == usbDevice)
                {
                    ImiLog.e("[ATTACHED] get UsbManager.EXTRA_DEVICE error");
                    return;
                }
                // Attaches go to the listeners only; no native call is made for either kind of
                // device.
                if (getDeviceFlag(usbDevice) == ImiDeviceFlags.IMI_DEVICE)
                {
                    ImiLog.d("[Device] pid("+ String.format("0x%04x",usbDevice.getProductId()) +") " + usbDevice.getDeviceName() + " CONNECT");
                    onDeviceStateChanged("[Device] pid("+ String.format("0x%04x",usbDevice.getProductId()) +") " + usbDevice.getDeviceName(), ImiDeviceState.IMI_DEVICE_STATE_CONNECT);
                }
                else if (getDeviceFlag(usbDevice) == ImiDeviceFlags.IMI_CAMERA)
                {
                    ImiLog.d("[Camera] pid("+ String.format("0x%04x",usbDevice.getProductId()) +") " + usbDevice.getDeviceName() + " CONNECT");
                    onDeviceStateChanged("[Camera] pid("+ String.format("0x%04x",usbDevice.getProductId()) +") " + usbDevice.getDeviceName(), ImiDeviceState.IMI_DEVICE_STATE_CONNECT);
                }
            }
        }
    };
    
    /**
     * Calls the listeners in the order they were added, on the thread that delivered the
     * broadcast.
     */
    private void onDeviceStateChanged(String usbInfo, ImiDeviceState state) 
    {
        for (ImiDevice.DeviceStateListener listener : mDeviceListener) 
        {
            listener.onDeviceStateChanged(usbInfo, state);
        }
    }

    /**
     * One filter takes the app-specific permission action together with the system attach and
     * detach actions.
     */
    private void registerReceiver() 
    {
        IntentFilter filter  = new IntentFilter(mUsbPermissionAct);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mContext.registerReceiver(mUsbReceiver, filter);

        mbRegistrated = true;
    }

    /**
     * A null flag defaults to IMI_DEVICE. Returns false when no matching device is attached.
     * Otherwise it replaces any earlier callback for the flag and requests permission for one
     * device; true means the request started, not that permission was granted.
     */
    public boolean findDevice(ImiDeviceFlags deviceFlag, ImiPermissionCallbacks permissionCallBack)
    {
        if (deviceFlag == null) {
            deviceFlag = ImiDeviceFlags.IMI_DEVICE;
        }

        HashMap<String , UsbDevice> devices = getDeviceList(deviceFlag);
        
        if (devices.isEmpty() == true)
        {
            ImiLog.w("no device list");
            return false;
        }
        if ( permissionWrappers.get(deviceFlag) == null )
        {
            PermissionWrapper perMissionWrapper = new PermissionWrapper();
            permissionWrappers.put(deviceFlag, perMissionWrapper);
        }
        
        permissionWrappers.get(deviceFlag).perMissionCallBack = permissionCallBack;
        
        // Takes the first entry in map value order, so with several matching devices the choice is
        // arbitrary.
        UsbDevice usbDevice = (UsbDevice)devices.values().toArray()[0];
        RequestDevicePermission(usbDevice);
        
        return true;
    }

    /**
     * Like findDevice, but for a device the caller chose. It does not check the device's IDs, and
     * a null flag is stored as a null key.
     */
    public boolean requestDevice(ImiDeviceFlags deviceFlag, UsbDevice device, ImiPermissionCallbacks permissionCallBack)
    {
        if (device == null) {
            return false;
        }

        if ( permissionWrappers.get(deviceFlag) == null )
        {
            PermissionWrapper perMissionWrapper = new PermissionWrapper();
            permissionWrappers.put(deviceFlag, perMissionWrapper);
        }
        
        permissionWrappers.get(deviceFlag).perMissionCallBack = permissionCallBack;
        
        RequestDevicePermission(device);
        
        return true;
    }
     
    /**
     * Any exception from unregisterReceiver is swallowed, and a second call does nothing because
     * mbRegistrated is then false.
     */
    public void destroy()
    {
        try {
            if (mbRegistrated)
            {
                mContext.unregisterReceiver(mUsbReceiver);
                mbRegistrated = false;
            }
        } catch (Exception e)
        {

        }
    }
    
    /**
     * Closes each stored connection, then clears the map and sets it to null; a later close logs
     * an error and returns.
     */
    public void close()
    {
        try {

            if ( permissionWrappers == null )
            {
                ImiLog.e("permissionWrappers is null");
                return;
            }
            
            ImiLog.d("usbhelper: close");
            PermissionWrapper permissionWrapper;
            for( Iterator<PermissionWrapper> it = permissionWrappers.values().iterator(); it.hasNext(); ){
                
                permissionWrapper = it.next();
                
                if (permissionWrapper.deviceConn != null)
                {
                    permissionWrapper.deviceConn.close();
                }
            }

            permissionWrappers.clear();
            permissionWrappers = null;
         
        } catch (Exception e){

        }
    }

    /**
     * Duplicates are detected with equals; returns true only when the listener was actually added.
     */
    public boolean addDeviceListener(ImiDevice.DeviceStateListener listener) 
    {
        if (!mDeviceListener.contains(listener)) 
        {
            mDeviceListener.add(listener);
            return true;
        }
        return false;
    }

    /**
     * Removes the first equal listener and returns whether one was present.
     */
    public boolean removeDeviceListener(ImiDevice.DeviceStateListener listener) 
    {
        if (mDeviceListener.contains(listener)) 
        {
            mDeviceListener.remove(listener);
            return true;
        }
        return false;
    }

    /**
     * Returns true if a file named su exists in any of the listed directories; it never runs it.
     */
    private boolean isRooted()
    {
        boolean root = false;
        String[] paths = new String[] { "/sbin/", "/system/bin/", "/system/xbin/", 
                        "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", 
                        "/system/bin/failsafe/", "/data/local/" };
        for (String path : paths) {
            File file = new File(path + "su");
            if (file.exists()) {
                root = true;
                break;
            }
        }
        return root;
    }

    /**
     * Returns -1 when no su file is found, when no depth device is attached (ret keeps its start
     * value), or when any node fails. It stops at the first failure, leaving later devices
     * untouched; 0 means every listed device succeeded.
     */
    public int fixRootPermission()
    {
        int ret = -1;
        HashMap<String , UsbDevice> devices;
        Collection<UsbDevice> devList;

        if (!isRooted())
        {
            return ret;
        }
        devices = getDeviceList(ImiDeviceFlags.IMI_DEVICE);
        devList = devices.values();
        for (UsbDevice device : devList) {
            ret = setRootPermission(device);
            if (ret != 0) {
                break;
            }
        }
        return ret;
    }
}
