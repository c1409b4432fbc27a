/*
 * Stand-in for the vivo push SDK's action listener (com.vivo.push), which no registry we reach
 * serves.
 */
package com.vivo.push;

public interface IPushActionListener {
    /** 0 on success, else an error state. */
    void onStateChanged(int state);
}
