package com.BRADALOR.Common.Modules;

import com.BRADALOR.Common.MEvents.EventsLog;

import java.util.Vector;

/**
 * Contract for a runnable module: started once with its config, then driven by periodic ticks and
 * feedback callbacks.
 */
public interface iModule {

    //
    // METHODS -- INTERFACE
    //

    /**
     * Initialize the module
     */
    void startModule(String initLine, String readConfigLine, Vector<String> devModules, EventsLog eventsLog, boolean active);

    /**
     * This is a tick method -- used to tell the module that X seconds have
     * passed
     */
    void tick(int seconds);

    /**
     * This allows the module to get feedback from some event
     */
    int onFeedback(int code, String params, boolean success, Object additionalInfo);
}
