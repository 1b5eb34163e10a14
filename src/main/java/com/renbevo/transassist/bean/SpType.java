/*
 * Display name and stored value pair backing one spinner entry.
 */
package com.renbevo.transassist.bean;

public class SpType {
    public String name;
    public String value;
}
