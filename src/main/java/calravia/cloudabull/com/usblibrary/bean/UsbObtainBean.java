/*
 * Holds the two printer lists that USBDataBase stores as JSON. Both lists start empty, so a new
 * bean never returns null lists.
 */
package calravia.cloudabull.com.usblibrary.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored USB printers: ESC/POS printers and TSC label printers, each by VID and PID.
 */
public class UsbObtainBean {
    private List<UsbDataBean> escList = new ArrayList<>();
    private List<UsbDataBean> tscList = new ArrayList<>();

    public List<UsbDataBean> getEscList() {
        return escList;
    }

    public List<UsbDataBean> getTscList() {
        return tscList;
    }

    public static class UsbDataBean {
        private int vid;
        private int pid;

        public UsbDataBean(int vid, int pid) {
            this.vid = vid;
            this.pid = pid;
        }

        @Override
        public boolean equals(Object o) {
            // Equality needs both VID and PID to match, so list lookups treat two entries for the
            // same device as one.
            return o instanceof UsbDataBean && ((UsbDataBean) o).vid == vid && ((UsbDataBean) o).pid == pid;
        }

        @Override
        public int hashCode() {
            // Agrees with equals: for example, vid 1 and pid 2 give 33.
            return vid * 31 + pid;
        }
    }
}
