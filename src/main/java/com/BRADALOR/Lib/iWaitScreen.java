/*
 * Lets waiting code update the three text lines of a wait display without knowing its class.
 */
package com.BRADALOR.Lib;

/**
 * A screen that shows a header, a title and a message while something is waited for.
 */
public interface iWaitScreen {

    void setHeader(String header);

    void setTitle(String title);

    void setMessage(String message);
}
