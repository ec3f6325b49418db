/*
 * Enumerates the printer kinds, each bound to one port object created when the enum is initialized
 * and shared by every caller through getPort(). SunmiPrinterApi connects and sends data through
 * that port, and its getPrinterStatus calls the selected constant's getStatus(), which each
 * constant implements with its own port exchange.
 */
package com.sunmi.externalprinterlibrary.api;

import android.util.Log;

import com.sunmi.externalprinterlibrary.a.a;
import com.sunmi.externalprinterlibrary.a.b;
import com.sunmi.externalprinterlibrary.a.c;
import com.sunmi.externalprinterlibrary.a.d;

public enum  SunmiPrinter {

    SunmiBlueToothPrinter(new a()) {
        @Override
        int getStatus() {
            if (getPort().a()) {
                return 0;
            } else {
                return -1;
            }
        }
    },

    /**
     * Writes an empty array, then reads into one byte: a single byte of 'r' gives 2, any other
     * single byte 0, and any other count 5; the result is -1 when the port's a() is false.
     */
    SunmiCloudPrinter(new d("Printer Gadget")) {
        @Override
        public int getStatus() throws PrinterException {
            if (getPort().a()) {
                getPort().a(new byte[]{});
                byte[] buffer = new byte[1];
                if (getPort().b(buffer) == 1) {
                    if (buffer[0] == 'r') {
                        return 2;
                    } else {
                        return 0;
                    }
                } else {
                    return 5;
                }
            }
            return -1;
        }
    },

    SunmiYKPriner(new c()) {
        @Override
        public int getStatus() throws PrinterException {
            return getPort().b(null);
        }
    },

    /**
     * Expects exactly six bytes back, else 5, and tests only the last one: bit 0 gives 2 and wins
     * over bit 1, which gives 4, so 0x03 yields 2.
     */
    SunmiNTPrinter(new d("")) {
        @Override
        public int getStatus() throws PrinterException {
            if (getPort().a()) {
                getPort().a(new byte[]{});
                byte[] buffer = new byte[6];
                int len = getPort().b(buffer);
                Log.d("devlog", "getStatus: " + len);
                if (len != buffer.length) return 5;
                if ((buffer[buffer.length - 1] & 0x01) == 0x01) {
                    return 2;
                } else if ((buffer[buffer.length - 1] & 0x02) == 0x02) {
                    return 4;
                } else {
                    return 0;
                }
            } else {
                return -1;
            }
        }
    },

    UsbPrinter(new d("USB")) {
        @Override
        public int getStatus() {
            return 6;
        }
    };

    private final b mIO;

    SunmiPrinter(b IO) {
        this.mIO = IO;
    }

    b getPort() {
        return mIO;
    }

    abstract int getStatus() throws PrinterException;

}
