/*
 * Sends HttpTPMSend's requests to a FleetServer started for each test and checks what the results
 * object reports. setUp starts the server and resets Config to its defaults. It then builds the
 * URL list the way the app does, so that requests reach only this server, and sets a registered
 * phone ID. tearDown stops the server and clears the phone ID, so no test inherits another's phone
 * or server. Expected error texts come from string resources rather than literals, so the checks
 * follow the strings the app actually shows.
 */
package com.BRADALOR.Common.Http;

import com.BRADALOR.Common.Inspect.Tractor;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Vector;

import standin.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * HttpTPMSend's own request path against the fleet server stand-in on 127.0.0.1: multi-line
 * replies, server error codes with the text the app shows, and the no-reply case.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTPMSendTest {
    /** 00:11:22:33:44:55 as a long, registered in stubs/standin/fleet-data.txt. */
    private static final long REGISTERED_PHONE = 73588229205L;
    /** 00:11:22:33:44:66 as a long: not registered. */
    private static final long UNREGISTERED_PHONE = 73588229222L;

    /**
     * A fresh server per test; stoppedServerGivesNoReplyCodeNotSuccess stops it early, and
     * tearDown stops it again.
     */
    private FleetServer m_server;

    @Before
    public void setUp() throws Exception {
        m_server = FleetServer.start(0, 0, null, null);
        // Clearing the singleton makes Config.getInstance() build a new default configuration
        // instead of keeping one left by another test.
        ReflectionHelpers.setStaticField(Config.class, "m_instance", null);   // defaults: HTTP only
        // the app's own URL set-up (TPMGlobals.applyConfiguration): built-in list, then add / remove
        HttpSettings.initializeHttp();
        // The server's URL is added and the built-in send URLs removed afterwards. With a built-in
        // URL still listed, requests could go elsewhere.
        HttpSettings.addSendUrls(m_server.getSendUrlNoScheme());
        HttpSettings.removeSendUrls(FleetServer.DEFAULT_SEND_URLS);
        BTConfig.setPhoneID(REGISTERED_PHONE);
    }

    @After
    public void tearDown() {
        m_server.stop();
        // Restores -1 so that no later test runs as the registered phone.
        ReflectionHelpers.setStaticField(BTConfig.class, "m_phoneID", -1L);
    }

    private static String text(int resId) {
        return TPMobileApp.getContext().getString(resId);
    }

    @Test
    public void fleetReplyOfSeveralLinesGivesEveryTractor() {
        HttpTPMResults results = new HttpTPMResults();
        // The reply carries two groups, one response line each, which together yield four
        // tractors. The last tractor comes from the second group.
        Vector<Tractor> fleet = HttpTPMSend.requestFleet(results, "0");

        assertEquals(HttpTPMErrors.ERR_SUCCESS, results.getResponseCode());
        assertTrue(results.isSuccess());
        assertEquals(2, results.getRespMessages().size());      // one line per group
        assertTrue(results.getRespBody(), results.getRespBody().startsWith("resp=0;group=Northline;fleet="));
        assertEquals(4, fleet.size());
        assertEquals("Unit02", fleet.get(1).getName());
        assertEquals("NLF 4472", fleet.get(1).getPlate());
        assertEquals("Yard", fleet.get(3).getGroup());
        assertEquals("Shunter", fleet.get(3).getName());
    }

    @Test
    public void modulesReplyGivesOnePayloadPerLine() {
        HttpTPMResults results = new HttpTPMResults();
        Vector<String> modules = HttpTPMSend.requestModules(results, "9057");

        assertEquals(HttpTPMErrors.ERR_SUCCESS, results.getResponseCode());
        assertEquals(9, modules.size());
        assertEquals(modules.size(), results.getRespMessages().size());
        assertTrue(modules.get(0), modules.get(0).startsWith("resp=0;module=SHELL;"));
        assertTrue(modules.contains("resp=0;module=SMS;hred=24;hunr=168"));
    }

    @Test
    public void unregisteredPhoneGetsCodeThreeAndItsText() {
        BTConfig.setPhoneID(UNREGISTERED_PHONE);
        HttpTPMResults results = new HttpTPMResults();

        // Both here and in the stopped-server test the ping returns false. isNetworkSuccess tells
        // them apart: here the server answered with a refusal code.
        assertFalse(HttpTPMSend.sendPING(results, HttpTPMSend.PINGMODE_TEST, "", true, HttpTPMSend.PROCESS_NONE, false, false));
        assertEquals(HttpTPMErrors.ERR_DEVICE_NOREG, results.getResponseCode());
        assertTrue(results.isNetworkSuccess());
        assertEquals(text(R.string.http_tpm_error_device_noreg), HttpTPMErrors.errorMessage(results.getResponseCode()));
    }

    @Test
    public void unknownDriverGetsUserNotFoundAndNoName() {
        HttpTPMResults results = new HttpTPMResults();

        // The same results object is used twice. The second, successful call must replace the
        // earlier not-found code with ERR_SUCCESS.
        assertEquals("", HttpTPMSend.requestDriverName(results, "4444"));
        assertEquals(HttpTPMErrors.ERR_USER_NOT_FOUND, results.getResponseCode());
        assertEquals(text(R.string.http_tpm_error_user_not_found), HttpTPMErrors.errorMessage(results.getResponseCode()));
        assertEquals("Sam Carter", HttpTPMSend.requestDriverName(results, "9057"));
        assertEquals(HttpTPMErrors.ERR_SUCCESS, results.getResponseCode());
    }

    @Test
    public void stoppedServerGivesNoReplyCodeNotSuccess() {
        // Stopping the server before the request gives the no-reply path: the response code is
        // ERR_NO_RESPONSE and the network did not succeed.
        m_server.stop();
        HttpTPMResults results = new HttpTPMResults();

        assertFalse(HttpTPMSend.sendPING(results, HttpTPMSend.PINGMODE_TEST, "", true, HttpTPMSend.PROCESS_NONE, true, true));
        assertEquals(HttpTPMErrors.ERR_NO_RESPONSE, results.getResponseCode());
        assertFalse(results.isNetworkSuccess());
        assertEquals(text(R.string.http_tpm_error_no_response), HttpTPMErrors.errorMessage(results.getResponseCode()));
    }
}
