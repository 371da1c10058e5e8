/*
 * Finds nearby Bluetooth devices and reports the services they offer to a StatusListener. run
 * starts a device inquiry and waits on this object's lock until inquiryCompleted clears
 * inquiryRunning. It then starts one service search per found device, never more at once than
 * maxSearches. Each found service is passed to notifyStatus from servicesDiscovered, and
 * onFinished follows. The discovery agent calls the DiscoveryListener methods, which update the
 * shared counters and call notifyAll to wake the waiting thread. Every wait has no timeout, so
 * setting cancelled is noticed only after the next wake-up.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public final class BluetoothScanner implements Runnable, DiscoveryListener 
{
    private LocalDevice localDevice;
    public DiscoveryAgent agent;
    private StatusListener listener;
    /**
     * Limit on concurrent service searches, read from the bluetooth.sd.trans.max property and
     * never below 1.
     */
    public int maxSearches;
    /**
     * Searches started but not yet reported by serviceSearchCompleted; read and written under this
     * object's lock.
     */
    private int pendingSearches;
    /**
     * foundDevices and deviceClasses are parallel: index i in each describes the same device, and
     * servicesDiscovered relies on that.
     */
    private Vector foundDevices;
    private Vector deviceClasses;
    private Vector services;
    /**
     * One slot per allowed concurrent search, holding its transaction id; -1 marks a free slot.
     */
    public int[] searchIds;
    private boolean inquiryRunning;
    public boolean cancelled;

    public BluetoothScanner(StatusListener listener) throws BluetoothStateException {
        this.listener = listener;
        this.localDevice = LocalDevice.getLocalDevice();
        this.agent = this.localDevice.getDiscoveryAgent();
        // The property may be missing or not numeric; parseInt then throws NumberFormatException
        // and the limit falls back to 1.
        String maxEntries = LocalDevice.getProperty("bluetooth.sd.trans.max");

        try {
            this.maxSearches = Integer.parseInt(maxEntries);
            if (this.maxSearches < 1) {
                this.maxSearches = 1;
            }
        } catch (NumberFormatException e) {
            this.maxSearches = 1;
        }

        this.pendingSearches = 0;
        this.searchIds = new int[this.maxSearches];

        for (int i = 0; i < this.maxSearches; ++i) {
            this.searchIds[i] = -1;
        }

        this.foundDevices = new Vector();
        this.deviceClasses = new Vector();
        this.services = new Vector();
        this.inquiryRunning = false;
    }

    public final void run() {
        BluetoothScanner self = this;

        try {
            self.inquiryRunning = true;
            // If startInquiry throws, the wait is skipped and run goes on with whatever devices
            // were found, normally none.
            self.agent.startInquiry(10390323, this);

            synchronized (self) {
                while (self.inquiryRunning && !self.cancelled) {
                    self.wait();
                }
            }
        } catch (BluetoothStateException x) {
        } catch (InterruptedException x) {
        }

        synchronized (self) {
            // Service searches run on this thread while it holds the lock; the waits inside
            // searchServices release the lock so callbacks can get in.
            if (!self.foundDevices.isEmpty() && !self.cancelled) {
                RemoteDevice[] items = new RemoteDevice[self.foundDevices.size()];
                self.foundDevices.copyInto(items);
                self.searchServices(items);
            }

            if (!self.cancelled) {
                // onFinished is sent whenever the scan was not cancelled, including when no device
                // was found.
                self.listener.onFinished();
            }
        }
    }

    private boolean searchServices(RemoteDevice[] devices) {
        try {
            UUID[] uuids;
            (uuids = new UUID[1])[0] = new UUID(4353L);

            for (int i = 0; i < devices.length && !this.cancelled; ++i) {
                try {
                    synchronized (this) {
                        // The agent's transaction id goes into the first free slot; if every slot
                        // is taken, it is not recorded.
                        this.claimSearchId(this.agent.searchServices((int[]) null, uuids, devices[i], this));
                        ++this.pendingSearches;

                        // Blocks until serviceSearchCompleted brings pendingSearches below the
                        // limit; with a limit of 1, each device's search finishes before the next
                        // one starts.
                        while (this.pendingSearches >= this.maxSearches && !this.cancelled) {
                            try {
                                this.wait();
                            } catch (Exception x) {
                            }
                        }
                    }
                } catch (BluetoothStateException x) {
                }
            }

            // After the last search has started, waits until every outstanding search has
            // completed.
            while (this.pendingSearches > 0 && !this.cancelled) {
                synchronized (this) {
                    try {
                        this.wait();
                    } catch (Exception x) {
                    }
                }
            }

            boolean hasFound = this.services.size() > 0;
            return hasFound;
        } catch (Exception x) {
            return false;
        }
    }

    /**
     * Devices whose class classifyDevice recognises go to the front, so their searches start
     * first; all others are appended.
     */
    public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        synchronized (this.foundDevices) {
            if (classifyDevice(deviceClass) != 0) {
                this.foundDevices.insertElementAt(device, 0);
                this.deviceClasses.insertElementAt(deviceClass, 0);
            } else {
                this.foundDevices.addElement(device);
                this.deviceClasses.addElement(deviceClass);
            }
        }
    }

    /**
     * Returns 1 or 2 for two exact combinations of major, minor and service classes, 3 when one
     * service-class bit is set, and 0 otherwise.
     */
    private static int classifyDevice(DeviceClass deviceClass) {
        if (deviceClass.getMajorDeviceClass() == 7936 && deviceClass.getMinorDeviceClass() == 0 && deviceClass.getServiceClasses() == 0) {
            return 1;
        } else if (deviceClass.getMajorDeviceClass() == 1792 && deviceClass.getMinorDeviceClass() == 192 && deviceClass.getServiceClasses() == 16384) {
            return 2;
        } else {
            return (deviceClass.getServiceClasses() & 65536) != 0 ? 3 : 0;
        }
    }

    public final void servicesDiscovered(int searchId, ServiceRecord[] records) {
        ServiceRecord record;
        RemoteDevice device;
        DeviceClass deviceClass;
        int type;
        String deviceName;
        // Only the first record is used, and only when its host is a device this scan found; its
        // index selects the matching device class.
        if ((type = this.foundDevices.indexOf(device = (record = records[0]).getHostDevice())) != -1) {
            type = classifyDevice((DeviceClass) (deviceClass = (DeviceClass) this.deviceClasses.elementAt(type)));
            deviceName = null;

            // Both branches leave a non-null name, so the body runs once; a missing or failing
            // name becomes "?".
            while (deviceName == null) {
                try {
                    if ((deviceName = record.getHostDevice().getFriendlyName(false)) == null) {
                        deviceName = "?";
                    }
                } catch (Exception x) {
                    deviceName = "?";
                }
            }

            String url = record.getConnectionURL(0, false);
            // The flag is true when the device's class matched one of classifyDevice's patterns.
            this.listener.notifyStatus(deviceName, url, type != 0);
        }
    }

    public final void serviceSearchCompleted(int searchId, int result) {
        synchronized (this) {
            // Frees the id's slot and lowers the count, then wakes searchServices, which may be
            // waiting for capacity or for completion.
            this.releaseSearchId(searchId);
            --this.pendingSearches;
            this.notifyAll();
        }
    }

    public final void inquiryCompleted(int discType) {
        synchronized (this) {
            try {
                this.inquiryRunning = false;
                this.notifyAll();
            } catch (Exception x) {
            }
        }
    }

    private synchronized void releaseSearchId(int searchId) {
        for (int idx = 0; idx < this.searchIds.length; ++idx) {
            if (this.searchIds[idx] == searchId) {
                this.searchIds[idx] = -1;
                return;
            }
        }
    }

    private synchronized void claimSearchId(int searchId) {
        for (int idx = 0; idx < this.searchIds.length; ++idx) {
            if (this.searchIds[idx] == -1) {
                this.searchIds[idx] = searchId;
                return;
            }
        }
    }
}
