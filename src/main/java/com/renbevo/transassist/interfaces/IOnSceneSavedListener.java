/*
 * Single-method callback that hands a Scene to the implementer.
 */
package com.renbevo.transassist.interfaces;

import com.renbevo.transassist.bean.Scene;

public interface IOnSceneSavedListener {

    void onSceneSaved(Scene scene);
}
