/*
 * Walks the BTStudio tool through its screens under Robolectric and prints each screen. It runs
 * against a FleetServer and a TruckUnit reached through the Bluetooth shadows named in @Config.
 * One AppDriver carries the whole run. Each note() header is followed by clicks and waits, and a
 * screen is printed only after a waitForText or waitUntil has seen the awaited result. Every step
 * begins where the previous one left off, so the order of the sections and of the pressBack calls
 * is part of the script: moving or dropping a section strands the steps after it on the wrong
 * screen.
 */
package com.BRADALOR.BTStudio;

import com.BRADALOR.tpMobile.AppDriver;
import com.BRADALOR.tpMobile.TPMobileApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.IOException;

import standin.FleetServer;
import standin.ShadowTruckBluetoothAdapter;
import standin.ShadowTruckBluetoothDevice;
import standin.TruckUnit;

/**
 * The README's BTStudio start: runs BTStudio from its launcher under Robolectric against the
 * stand-ins (the fleet server on 127.0.0.1, set through BTStudio's SERVER preference, and the
 * simulated truck unit 00:1A:7D:DA:71:13 over Bluetooth) and prints each screen it shows while it
 * goes through the tool's screens. Not a test of surefire's default set; run it with
 * {@code mvn -B test -Dtest=StartBTStudio}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TPMobileApp.class,
        shadows = { AppDriver.ShadowTaskActivity.class, ShadowTruckBluetoothAdapter.class, ShadowTruckBluetoothDevice.class })
public class StartBTStudio {

    @Test
    public void run() throws IOException {
        // try-with-resources closes the driver even when a wait fails halfway through the script.
        try (AppDriver app = AppDriver.create()) {
            app.setPrintScreens(true);
            // The unit is installed before launch so that the later Discover step can find it.
            TruckUnit.install();
            note("BTStudio starts: main menu, settings");
            // Null is the second argument, so BTStudio opens from its launcher on the main menu.
            BTStudioLauncher.launch(app, null);
            app.clickOption("Settings");

            note("Select RouteTracker: discovery, then pick the unit");
            app.clickOption("Select RouteTracker");
            app.clickText("Discover");
            app.waitForText("Ready. Found:");
            app.printScreen();
            // Discovery lists the unit under TruckUnit.DEFAULT_ADDRESS with colons.
            app.clickOption(TruckUnit.DEFAULT_ADDRESS);
            note("Select RouteTracker: from history");
            app.clickOption("Select RouteTracker");
            app.clickText("From history");
            app.printScreen();
            // The history list shows the same unit with dots in place of colons, so its option
            // label differs from the one discovery shows.
            app.clickOption("00.1A.7D.DA.71.13");

            note("Select Collector");
            app.clickOption("Select Collector");
            app.clickOption("127.0.0.1");
            app.pressBack();

            note("Get AVL Burst");
            app.clickOption("Bluetooth tests");
            app.printScreen();
            app.clickOption("Get AVL Burst");
            app.clickText("Read AVL");
            // Burst text only appears once the read has completed.
            app.waitForText("Burst:");
            app.printScreen();
            app.pressBack();

            note("RouteTracker info & stats");
            app.clickOption("Get RouteTracker info & stats");
            app.clickText("Read Info");
            // Waiting on "Ready" is enough here because the info screen shows it once the info
            // read ends.
            app.waitForText("Ready");
            app.printScreen();
            app.clickText("Read Stats");
            // After Read Info the screen already says "Ready", so a wait on "Ready" alone would
            // return at once. The wait also needs the info's "Serial No" gone, which shows the
            // stats have replaced the info.
            app.waitUntil(() -> app.screenText().contains("Ready") && !app.screenText().contains("Serial No"), AppDriver.TIMEOUT_MS);
            app.printScreen();
            app.pressBack();

            note("Long AVL test: one test, Stop, then the system-log upload");
            app.clickOption("Long AVL test");
            app.clickText("Start");
            app.waitForText("AVL read time");
            app.printScreen();
            app.clickText("Stop");
            // Stop starts the system-log upload, so the script waits until the server holds at
            // least one received file.
            app.waitUntil(() -> app.getServer().getReceivedFiles().size() > 0, AppDriver.TIMEOUT_MS);
            app.waitForText("Start");
            app.printScreen();
            printUploads(app);
            app.pressBack();

            note("Download AP files");
            app.clickOption("Download AP files");
            app.clickText("Download");
            app.waitForText("# of files");
            // Runs the app 200 ms more after the awaited text, so updates that come just after it
            // reach the printed screen.
            app.run(200);
            app.printScreen();
            app.pressBack();
            note("Download AP files again: disabled until the files are sent");
            // Opening the download screen again leads straight on to Send Data without a second
            // download.
            app.clickOption("Download AP files");

            note("Send AP files (from the download screen's Send Data)");
            app.clickText("Send Data");
            app.waitForText("Used space");
            app.printScreen();
            app.clickText("Send");
            app.waitForText("sent.");
            app.run(200);
            app.printScreen();
            printUploads(app);
            app.pressBack();
            // Three Backs leave the send screen, the download screen and the Bluetooth tests menu.
            app.pressBack();
            app.pressBack();

            note("PING test");
            app.clickOption("Network tests");
            app.clickOption("PING tests");
            app.clickText("Send");
            app.waitForText("rsp:");
            app.run(200);
            app.printScreen();
            app.pressBack();

            note("Long HTTP test: one message, Stop, then the system-log upload");
            // The Long AVL upload is already on the server, so the count is taken first and the
            // wait below needs a file beyond it.
            int files = app.getServer().getReceivedFiles().size();
            app.clickOption("Long HTTP test");
            app.clickText("Start");
            app.waitForText("HTTP success");
            app.printScreen();
            app.clickText("Stop");
            app.waitUntil(() -> app.getServer().getReceivedFiles().size() > files, AppDriver.TIMEOUT_MS);
            app.waitForText("Start");
            app.printScreen();
            app.pressBack();

            note("UDP sending test (to 127.0.0.1:" + FleetServer.DEFAULT_UDP_PORT + ")");
            // A second FleetServer listens on the default UDP port only for this test. The finally
            // block stops it even if the datagram never arrives.
            FleetServer udp = FleetServer.start(0, FleetServer.DEFAULT_UDP_PORT, null, null);
            try {
                app.clickOption("UDP sending test");
                app.clickText("Start");
                app.waitForText("Datagram sent.");
                app.printScreen();
                app.waitUntil(() -> !udp.getUdpDatagrams().isEmpty(), AppDriver.TIMEOUT_MS);
                System.out.println("server stand-in got: " + udp.getUdpDatagrams());
            } finally {
                udp.stop();
            }
            app.pressBack();
            app.pressBack();

            note("System Information");
            app.clickOption("Other tests");
            app.clickOption("System Information");
            app.clickText("Refresh");
            app.waitForText("SDK level");
            app.printScreen();
            app.pressBack();

            note("Sounds");
            app.clickOption("Sounds");
            app.clickText("Next");
            app.clickOption("[Play]");
            app.clickOption("App Violation");
            // ShadowToneGenerator records every tone played, so the Sounds screen's output can be
            // printed without audio.
            for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones())
                System.out.println("played tone " + tone.type() + " for " + tone.duration().toMillis() + " ms");
            app.pressBack();
            app.pressBack();
            note("Back on the main menu: Back leaves BTStudio");
            // This last Back leaves BTStudio itself, and the count printed next shows how many
            // screens remain open.
            app.pressBack();
            System.out.println("open screens: " + app.activities().size());
        }
    }

    // Prints a blank line and a marked header, so each section stands apart in the printed screen
    // log.
    private static void note(String text) {
        System.out.println();
        System.out.println("===== " + text);
    }

    // Lists every file the server has received, with its size and base ID. Earlier uploads are
    // listed again each time it is called.
    private static void printUploads(AppDriver app) {
        for (FleetServer.ReceivedFile f : app.getServer().getReceivedFiles())
            System.out.println("server stand-in has " + f.fileName() + " (" + f.data().length + " bytes) from " + f.baseId());
    }
}
