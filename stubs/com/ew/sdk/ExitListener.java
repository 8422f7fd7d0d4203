/*
 * Plain stand-in for the outside ad SDK's exit listener: the answer to the exit dialog that
 * SDKAgent.showExit shows.
 */
package com.ew.sdk;

/**
 * onExit when the user confirms leaving, onNo when the user stays.
 */
public interface ExitListener {

    void onExit();

    void onNo();
}
