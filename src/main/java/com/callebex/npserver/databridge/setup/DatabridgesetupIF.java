/*
 * Callback with one no-argument notification, saved(), called after a save.
 */
package com.callebex.npserver.databridge.setup;

public interface DatabridgesetupIF {
    /** 存档后的通知 */
    public void saved();
}
