/*
 * Contract every module configuration implements. setDefaults() and initialize() fill it from a
 * server line, toInitString() writes it back in a form initialize() accepts, and getDiagStrings()
 * lists it. The active flag is kept apart from these settings.
 */
package com.BRADALOR.Common.Modules;

import java.util.Vector;

/**
 * Configuration of one module, as sent by the server in a MODULES reply line
 * ("module=KEY;key=value;..."): reset to defaults, read from such a line, written back to one,
 * and listed for diagnostics. A module is active when the server configured it.
 */
public interface iModuleConfig {

    /** Resets every setting to its default. */
    void setDefaults();

    /** Reads the settings from one configuration line. */
    void initialize(String line);

    /** Writes the settings as a configuration line that initialize() reads back. */
    String toInitString();

    /** Settings as "label: value" lines. */
    Vector<String> getDiagStrings();

    boolean isActive();

    void setActive(boolean value);
}
