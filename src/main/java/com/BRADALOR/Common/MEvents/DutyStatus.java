package com.BRADALOR.Common.MEvents;

/** Driver Service (Duty) Status symbolic constants. */
public abstract class DutyStatus
{
    public static final int OFFDUTY = 0;
    public static final int SLEEPER = 1;
    public static final int DRIVE   = 2;
    public static final int ONDUTY  = 3;

    /** Get symbol for the Duty Status.  */
    public static String getSymbol(int ds)
    {
        String ret = "??";
        switch (ds)
        {
            case DutyStatus.OFFDUTY: ret = "OF";  break;
            case DutyStatus.ONDUTY: ret = "ON";   break;
            case DutyStatus.DRIVE: ret = "DR";    break;
            case DutyStatus.SLEEPER: ret = "SL";  break;
        }
        return ret;
    }


    /** Check if Duty Status is valid.  */
    public static boolean isValid(int dutyStatus)
    {
        // Range check relies on OFFDUTY being the lowest and ONDUTY the highest code; adding a
        // status outside 0..3 must update this.
        return dutyStatus >= DutyStatus.OFFDUTY && dutyStatus <= DutyStatus.ONDUTY;
    }

    /** Returns Duty Status - if valid, otherwise  OFF. */
    public static int validDutyStatus(int rawDutyStatus)
    {
        return isValid(rawDutyStatus)?rawDutyStatus:DutyStatus.OFFDUTY;
    }

    /** Check if given Duty status means work. */
    public static boolean isWork(int dutyStatus)
    {
        // Invalid codes are mapped to OFFDUTY first, so any out-of-range value counts as a break,
        // never as work.
        dutyStatus = DutyStatus.validDutyStatus(dutyStatus);
        return dutyStatus == DRIVE ||  dutyStatus == ONDUTY;
    }

    /** Check if given Duty status means break. */
    public static boolean isBreak(int dutyStatus)
    {
        return !(isWork(dutyStatus));
    }
}
