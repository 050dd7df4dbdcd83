/*
 * Tests that events created through the app's own creation paths survive a save and reload. Each
 * event is added to an in-memory log, which writes it to the cleared events storage. A second log
 * is then filled from that storage and compared entry by entry, by class, event type, timestamp
 * and string form. The expected strings also show how free text is rewritten: a ';' becomes ','
 * inside inner fields but stays in the closing note or text field, and a '|' always becomes '/'.
 */
package com.BRADALOR.Common.MEvents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.Common.Inspect.Defects;
import com.BRADALOR.Common.Inspect.Trailer;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.RT.AVLData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every event type, created the way the app creates it, goes through the events storage as an
 * EventsFactory store line and is read back into a new log with the same fields. Free text may
 * hold ';' and '|' without breaking the line.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsFactoryTest {

    /**
     * The linked RT address. It appears unchanged in every rt= and addr= field. After
     * BTUtils.normalizeBDAddress it becomes 00.1A.7D.DA.71.13 in the inspection's tract= field.
     */
    private static final String RT = "00:1A:7D:DA:71:13";
    /**
     * The log the events are created in. Its entries are the reference for the order, class, type
     * and timestamp of what is read back.
     */
    private final EventsLog m_log = new EventsLog();

    @Before
    public void setUp() throws Exception {
        // Clearing first means loadAllEvents reads back only the 18 events this test writes, so
        // both logs can be matched index by index.
        EventsStorage.getInstance().clearStores();
        // This driver ID is the source of did=2222 in every expected line.
        TPMGlobals.setDriverID("2222");
        TPMGlobals.setLoginProcessStart(null);
        TPMGlobals.getLinkedRT().setRTAddress(RT);
        // Provides the position that the exception events report as lat=43.5;lon=-79.75.
        TPMGlobals.setLastAVLData(new AVLData(new DTDateTime(), -79.75f, 43.5f, 150321f, 0f, 0f, "RT1", ""), RT);
        Vehicles.getInstance().setPreInspectionDone(true);
    }

    /** A remark as the network thread logs it once its place name is known. */
    private void addGeoTagged(MEvRemark evt, String location) {
        // The location must be set before addEvent so that it is part of the stored line. For
        // example, "Gary; IN" comes back as location=Gary, IN.
        evt.setLocation(location);
        m_log.addEvent(evt, true, true);
    }

    @Test
    public void everyEventTypeReadsBackFromStorage() {
        EventUtils.createLoginEvent(m_log, "2222");
        EventUtils.createDutyStatusEvent(m_log, DutyStatus.ONDUTY, null, false);
        EventUtils.createOdometerEvent(m_log, 150321, null, RT, true);
        // a failed pre-trip inspection of the tractor, built as createInspectionEvent builds it
        Defects defects = new Defects();
        defects.add(12);
        defects.add(31);
        defects.setOtherDefects("horn; left wiper|torn");
        defects.setSafeToDrive(false);
        // The defect codes 12 and 31 come back as def=12,31. The note is the last field and keeps
        // its ';', so it reads back as "brakes soft; recheck/now".
        addGeoTagged(new MEvRemark(new DTDateTime(), "2222", MEvRemark.RMT_FAILED_PRE_INSPECTION, 43.5f, -79.75f,
                        95, MEvRemark.VEH_TRACTOR, BTUtils.normalizeBDAddress(RT), false, null, false, defects, 1,
                        true, "brakes soft; recheck|now", 17, true),
                "Gary; IN");
        // a trailer inspection
        addGeoTagged(new MEvRemark(new DTDateTime(), "2222", MEvRemark.RMT_POST_INSPECTION, 43.5f, -79.75f,
                        60, MEvRemark.VEH_TRAILER, "", false, new Trailer(0, "TR-7", "AB123"), true, null, 0,
                        false, "", 18, false),
                "N/A");
        // a custom remark with a note, as createRemarkEvent_TypeDetail builds it
        addGeoTagged(new MEvRemark(new DTDateTime(), "2222", MEvRemark.RMT_CUSTOM, 43.5f, -79.75f, 4, "fuel; 300 l|diesel"),
                "Burlington");
        EventUtils.createManifestEvent(m_log, "M-1;2|3");
        EventUtils.createRouteNumberEvent(m_log, "T134-0700", 300L);
        EventUtils.createSMSEvent(m_log, null, 0L, 101, 0, 0, "late; ETA 14:30 | dock 4");
        EventUtils.createACKEvent(m_log, 2, "", "77,78", "a;b|c");
        EventUtils.createExceptionEvent(m_log, 7, 2, "no signal; retry|later");
        EventUtils.createExceptionEventViol(m_log, 3, 1, 2);
        EventUtils.createHOSRulesEvent(m_log, 3, 1);
        EventUtils.createTripDetailEvent(m_log, null, 300L, 20004L, 1, "left at gate; dock|4", false, 2, "ACME;east");
        EventUtils.createVehicleEvent(m_log, null, 1, RT);
        EventUtils.createConditionsEvent(m_log, MEvWorkTimeExt.WTX_ADV_CONDITION, MEvWorkTimeExt.ACD_SNOW);
        m_log.addEvent(new MEvDistanceFix(new DTDateTime(), "2222", MEvDistanceFix.FIX_ADD, 25), true, true);
        EventUtils.createLogoutEvent(m_log, "2222");

        // The entries follow the order of creation, so index i here describes the i-th event in
        // both logs.
        String[] expected = {
            "did=2222;dur=0;rt=" + RT,
            "did=2222;ds=3;pds=0;mode=1",
            "did=2222;odom=150321;mode=2;rt=" + RT + ";insp=1",
            "did=2222;type=12;detail=0;lat=43.5;lon=-79.75;location=Gary, IN;rule=-1;dur=95;veh=1;"
                    + "tract=00.1A.7D.DA.71.13;pia=2;trail=;tinsp=0;def=12,31;odef=horn, left wiper/torn;safe=0;"
                    + "proh=1;trips=1;dvir=17;yard=1;note=brakes soft; recheck/now",
            "did=2222;type=2;detail=0;lat=43.5;lon=-79.75;location=N/A;rule=-1;dur=60;veh=2;tract=;pia=2;"
                    + "trail=TR-7#AB123###0;tinsp=1;def=;odef=;safe=1;proh=0;trips=0;dvir=18;yard=0;note=",
            "did=2222;type=3;detail=4;lat=43.5;lon=-79.75;location=Burlington;rule=-1;note=fuel; 300 l/diesel",
            "did=2222;mtype=0;num=M-1,2/3;rt=" + RT + ";trip=0",
            "did=2222;mtype=1;num=T134-0700;rt=" + RT + ";trip=300",
            "did=2222;smid=0;type=101;detail=0;flag=0;ct=;text=late; ETA 14:30 / dock 4",
            "did=2222;type=2;data=77,78;date=a,b/c",
            "did=2222;type=7;detail=2;rule=-1;rt=" + RT + ";lat=43.5;lon=-79.75;text=no signal; retry/later",
            "did=2222;type=3;detail=1;rule=2;rt=" + RT + ";lat=43.5;lon=-79.75;text=",
            "did=2222;rule=3;old=1",
            "did=2222;trip=300;stop=20004;detail=3;cmpl=2;client=ACME,east;note=left at gate; dock/4",
            "did=2222;type=1;addr=" + RT,
            "did=2222;type=0;detail=2",
            "did=2222;type=1;fix=25",
            "did=2222;rt=" + RT,
        };

        EventsLog back = new EventsLog();
        // Loading fails the test if it returns false, before any counts are compared.
        assertTrue(EventsStorage.getInstance().loadAllEvents(back));
        // Both counts must equal the 18 expected entries. This catches an event that was never
        // logged as well as one lost in storage.
        assertEquals(expected.length, m_log.getCount());
        assertEquals(expected.length, back.getCount());
        for (int i = 0; i < expected.length; i++) {
            MobileEvent sent = m_log.elementAt(i);
            MobileEvent read = back.elementAt(i);
            assertEquals(sent.getClass(), read.getClass());
            assertEquals(sent.getEventType(), read.getEventType());
            // Timestamps must round-trip to the exact millisecond.
            assertEquals(sent.getTimestamp().getTime(), read.getTimestamp().getTime());
            assertEquals(expected[i], read.toString());
        }
        // the free text the screens show: ';' kept, '|' (the store line's separator) as '/'
        MEvRemark inspection = (MEvRemark) back.elementAt(3);
        // Index 3 is the failed pre-trip inspection, the fourth event created.
        assertEquals("brakes soft; recheck/now", inspection.getNotes());
        assertEquals("horn, left wiper/torn", inspection.getDefects().getOtherDefects());
        // The two defect codes parse back as separate entries, not as one "12,31" string.
        assertEquals(2, inspection.getDefects().getDefects().length);
        assertEquals("TR-7", ((MEvRemark) back.elementAt(4)).getTrailer().getName());
        assertEquals("fuel; 300 l/diesel", ((MEvRemark) back.elementAt(5)).getNotes());
        // Manifest numbers are not the last field, so "M-1;2|3" reads back with both separators
        // replaced.
        assertEquals("M-1,2/3", ((MEvManifest) back.elementAt(6)).getNumber());
        // Index 8 is the SMS, whose text keeps its ';' because text= ends the line.
        assertEquals("late; ETA 14:30 / dock 4", ((MEvSMS) back.elementAt(8)).getText());
    }
}
