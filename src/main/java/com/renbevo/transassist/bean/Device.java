/*
 * Serializable holder for a device's ip, model and name as public strings.
 */
package com.renbevo.transassist.bean;

import java.io.Serializable;

public class Device implements Serializable {
    public String ip;
    public String model;
    public String name;
}
