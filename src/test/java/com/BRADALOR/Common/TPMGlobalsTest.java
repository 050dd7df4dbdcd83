/*
 * Feeds fixed server configuration lines through TPMGlobals.applyConfiguration, then checks the
 * resulting Config, the HTTP send URL and the startup file. The second test writes Config out as
 * init strings, drops the singleton by reflection as a new process would have it, and reapplies
 * the lines from storage to prove the values survive. The third saves a fleet holding a duplicate
 * address, restores it, and looks tractors up with other separators and letter case. tearDown
 * nulls the Config singleton and clears the fleet, so each test starts from defaults.
 */
package com.BRADALOR.Common;

import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Inspect.Tractor;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.Lib.Utils.RecStoreUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The module configuration applied from server lines, saved and restored into a fresh Config as
 * the restart path does; the fleet saved and restored with its look-ups by Bluetooth address.
 */
@RunWith(RobolectricTestRunner.class)
public class TPMGlobalsTest {
    /**
     * One line per module; the last names a module that no assertion reads, so applying the set
     * must leave the others intact. The SHELL line's sigp of 150 is above any percentage and is
     * expected back as 100.
     */
    private static final String[] SERVER_LINES = {
        "resp=0;module=SHELL;ping=600;ppng=45;rtdp=120;prem=1;udpa=0;surl=120;exit=2727;sigp=150"
            + ";aurl=127.0.0.1:8139/RealtimeMessaging;rurl=mobile.fleetmessaging.example/RealtimeMessaging,mobile2.fleetmessaging.example/RealtimeMessaging",
        "resp=0;module=RT;stor=512;stoi=240;sndi=0;avld=1;avlv=10",
        "resp=0;module=HOS_RULE;ruid=0;abbr=USA_8;name=US 8 Day;ccid=0;lodd=8;lodh=70;drvh=11;sodh=14;smrh=10;bgrh=34",
        "resp=0;module=HOS_RULE;ruid=5;abbr=CAN_7;name=Canada 7 Day;ccid=1;lodd=7;lodh=70;drvh=13;sodh=16;smrh=8;bgrh=36",
        "resp=0;module=CREM;2=lbl#Fuel!use#2;5=lbl#Weather!use#6",
        "resp=0;module=NOSUCH;x=1",
    };

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Config.class, "m_instance", null);
        Fleet.getInstance().clear();
    }

    /**
     * Shared by both tests so the freshly applied and the restored Config are held to the same
     * values; modules with no line must stay inactive while RT, HOS_RULE and CREM become active.
     */
    private static void assertServerValues(Config c) {
        assertEquals(600, c.Shell.getInactivityPingIntervalSec());
        assertEquals(45, c.Shell.getPeriodicPingIntervalMin());
        assertEquals("2727", c.Shell.getExitCode());
        assertEquals(100, c.Shell.getMinSignalStrengthPercent());   // clamped
        assertEquals(512, c.RealTime.getMaxStoredAVLRecords());
        assertEquals(240, c.RealTime.getAVLStoreInterval());
        assertEquals(2, c.HOSRules.getNumberOfRules());
        // Rules are found by their ruid, not by position: the second HOS_RULE line has ruid 5.
        assertEquals("Canada 7 Day", c.HOSRules.getRule(5).getRuleName());
        // CREM entries are keyed by the number before '=', so key 5 gives the Weather label.
        assertEquals("Weather", c.CRemarks.getRemarks().getLabel(5));
        assertTrue(c.RealTime.isActive() && c.HOSRules.isActive() && c.CRemarks.isActive());
        assertFalse(c.HOS.isActive() || c.SMS.isActive() || c.TripSchedule.isActive() || c.Keypad.isActive());
    }

    @Test
    public void appliedConfigurationSetsModulesUrlsAndStartupFile() {
        TPMGlobals.applyConfiguration(new Vector<>(Arrays.asList(SERVER_LINES)));

        assertServerValues(Config.getInstance());
        // The single send URL is the aurl value with an http scheme added; the rurl list adds
        // none.
        assertEquals(1, HttpSettings.getSendUrlCount());
        assertEquals("http://127.0.0.1:8139/RealtimeMessaging", HttpSettings.getSendUrl());

        // Applying also writes the startup file: loading it back gives the aurl without a scheme
        // as the URLs to add, and the same remove list that Config's Shell holds.
        StartupData startup = new StartupData();
        startup.load();
        assertEquals("127.0.0.1:8139/RealtimeMessaging", startup.getUrlsToAdd());
        assertEquals(Config.getInstance().Shell.getUrlsToRemove(), startup.getUrlsToRemove());
    }

    @Test
    public void savedConfigurationRestoresSameValuesIntoFreshConfig() {
        TPMGlobals.applyConfiguration(new Vector<>(Arrays.asList(SERVER_LINES)));
        // These lines are what the store keeps; the last assertion requires that reapplying them
        // gives back exactly the same lines.
        Vector<String> written = Config.getInstance().toInitStrings();
        RecStoreUtils.writeTextStorage(TPMGlobals.SFN_SHELL_CONFIG, written);

        // a new process: no Config yet, the lines come from the store (RestoreShellWorker)
        ReflectionHelpers.setStaticField(Config.class, "m_instance", null);
        // Proves the reset took effect: a new Config reports 900 rather than the 600 from the
        // server lines, before anything is reapplied.
        assertEquals(900, Config.getInstance().Shell.getInactivityPingIntervalSec());   // defaults
        TPMGlobals.applyConfiguration(RecStoreUtils.readTextStorage(TPMGlobals.SFN_SHELL_CONFIG));

        assertServerValues(Config.getInstance());
        assertEquals(written, Config.getInstance().toInitStrings());
    }

    @Test
    public void restoredFleetFindsTractorsByEitherAddressForm() {
        Fleet fleet = Fleet.getInstance();
        fleet.add(new Tractor("00:1A:7D:DA:71:13", "Northline", "Unit01", "NLF 4471"));
        // Stored with dots and lower case but looked up below with colons and upper case, so
        // look-ups must match either form.
        fleet.add(new Tractor("00.1a.7d.da.72.01", "Yard", "Shunter", ""));
        // After restore the fleet holds 2 tractors, and the first address gives Unit01b and NLF
        // 9999, while the group stays Northline.
        fleet.add(new Tractor("00:1A:7D:DA:71:13", "Northline", "Unit01b", "NLF 9999")); // replaces
        fleet.save();
        fleet.clear();

        // Whatever is found from here on came from what save wrote, since clear emptied the fleet
        // in between.
        fleet.restore();

        assertEquals(2, fleet.getFleetSize());
        assertEquals("Unit01b", fleet.getTractorName("00.1A.7D.DA.71.13"));
        assertEquals("NLF 9999", fleet.getVehicle("00:1a:7d:da:71:13").getPlate());
        assertEquals("Northline", fleet.getVehicle("00:1A:7D:DA:71:13").getGroup());
        assertEquals("Shunter", fleet.getTractorName("00:1A:7D:DA:72:01"));
        assertTrue(fleet.hasBdAddress("00:1A:7D:DA:72:01"));
        assertFalse(fleet.hasBdAddress("00:1A:7D:DA:71:14"));
        assertNull(fleet.getVehicle("00:1A:7D:DA:71:14"));
        // An unknown address gives a null vehicle but an empty name, not null.
        assertEquals("", fleet.getTractorName("00:1A:7D:DA:71:14"));
    }
}
