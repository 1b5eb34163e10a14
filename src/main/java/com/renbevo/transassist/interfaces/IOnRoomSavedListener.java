/*
 * Single-method callback that hands a Room to the implementer.
 */
package com.renbevo.transassist.interfaces;

import com.renbevo.transassist.bean.Room;

public interface IOnRoomSavedListener {

    void onRoomSaved(Room room);
}
