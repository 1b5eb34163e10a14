/*
 * Serializable room ordered by name via String comparison; both names must be non-null to compare.
 */
package com.renbevo.transassist.bean;

import java.io.Serializable;

public class Room implements Serializable,Comparable<Room> {
    public String id;
    public String name;
    public final String type = "room";

    @Override
    public int compareTo(Room room) {
        return name.compareTo(room.name);
    }
}
