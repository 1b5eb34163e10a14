/*
 * Serializable record describing one controllable device, passed between screens as an Intent
 * extra. The edit activities build a fresh instance and fill only the fields their form exposes,
 * leaving the rest null. Every field is a public string, including numeric-looking ones, so values
 * stay exactly as typed.
 */
package com.renbevo.transassist.bean;

import java.io.Serializable;

public class KNXDevice implements Serializable {
    /**
     * Values stored in attributes to mark the device kind. CurtainActivity chooses between
     * TYPE_CURTAIN and TYPE_ROLLER, and AirConditionActivity defaults to TYPE_AIR.
     */
    public static final String TYPE_SWITCH = "switch";
    public static final String TYPE_DIMMER = "dimmer";
    public static final String TYPE_RGBWW = "rgbww";
    public static final String TYPE_RGB = "rgb";
    public static final String TYPE_COLOURTEMP = "colourtemp";
    public static final String TYPE_AIR = "airconditioner";
    public static final String TYPE_CURTAIN = "curtain";
    public static final String TYPE_ROLLER = "roller";
    public String id;
    public String name;
    public String address;
    public String brightnessaddress;
    public String switch_r;
    public String switch_g;
    public String switch_b;
    public String switch_w;
    public String status;
    public String state;
    public String value;
    /**
     * Colour channel values start as "0", and the colour temperature starts as empty rather than
     * null.
     */
    public String value_r = "0";
    public String value_g = "0";
    public String value_b = "0";
    public String value_w = "0";
    public String value_colortemp = "";
    public String switchstatus;
    public String switchstatus_r;
    public String switchstatus_g;
    public String switchstatus_b;
    public String switchstatus_w;
    public String brightnessstatus;
    public String brightness_r;
    public String brightness_g;
    public String brightness_b;
    public String brightness_w;
    public String brightnessstatus_r;
    public String brightnessstatus_g;
    public String brightnessstatus_b;
    public String brightnessstatus_w;
    public String colourtempaddr;
    public String colourtemprange;
    public String colourtempstatus;
    public String attributes;
    public String onoff;
    public String mode;
    public String temp;
    public String wind;
    public String s_mode;
    public String s_onoff;
    public String s_wind;
    public String s_temp;
    public String s_sensor;
    public String s_pm25;
    public String s_humidity;

    public String setMode;
    public String setTemp;
    public String windSpeed;
    public String curTemp;
    public String pm25;
    public String humidity;
    public String AQI;
    public String s_aqi;
    public String room;
    /**
     * The edit activities always set this to "device", alongside the fixed "room" and "scene"
     * values on Room and Scene.
     */
    public String type;  //device
}
