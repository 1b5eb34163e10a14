package com.renbevo.transassist;

/**
 * App-wide state: the IP of the device whose screen is open, used to reconnect the command
 * socket for reboot.
 */
public class Global {
    public static String curDeviceIp;
}
