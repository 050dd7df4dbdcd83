/*
 * Keeps the shell module's settings in typed fields, each tied to a short keyword and a DFT_
 * default. The constructor and setDefaults load the defaults. initialize resets to them and then
 * reads every keyword from a configuration string, passing each parsed value through its setter so
 * that the setter's clamping and rejection rules also apply to configured input. toInitString
 * writes the same keywords back after "module=SHELL", and getDiagStrings turns the current values
 * into labelled lines for display. Private setters are reached only through initialize, while
 * public ones let callers change a value at run time until the next initialize resets it.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Common.Sound.AppSounds;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Vector;

/**<pre>File: ModShell.java
 * Purpose: ModShell - shell module
 *
 */
public class ModShell
  implements iModuleConfig
{
  /**
   * Keyword for the premium features switch. Unlike the other keywords it is public, but it is
   * read by initialize, written by toInitString and labelled in getDiagStrings like the rest.
   */
  public  static final String  KWD_PREM   = "prem";
  /**
   * Each keyword here is looked up by initialize and emitted by toInitString. All but the exit
   * code are also labelled in getDiagStrings. Renaming one changes the configuration text this
   * class reads and writes.
   */
  private static final String  KWD_PING   = "ping",
                               KWD_PPNG   = "ppng",
                               KWD_RTDP   = "rtdp",
                               KWD_RTDR   = "rtdr",
                               KWD_BTRM   = "btrm",
                               KWD_SURL   = "surl",
                               KWD_UDPA   = "udpa",     // UDP active
                               KWD_UDPR   = "udpr",     // UDP responses
                               KWD_UDPU   = "udpu",     // UDP URLs
                               KWD_UDPM   = "udpm",     // UDP support for messages
                               KWD_SUDP   = "sudp",     // UDP switch interval
                               KWD_MEMM   = "memm",
                               KWD_NERD   = "nerd",
                               KWD_SYSS   = "syss",
                               KWD_SNDF   = "sndf",
                               KWD_DEBG   = "debg",
                               KWD_MLNK   = "mlnk",
                               KWD_EXIT   = "exit",
                               KWD_BTSV   = "btsv",
                               KWD_FITV   = "fitv",     // fleet refresh interval
                               KWD_XTPR   = "xtpr",     // extra processing flag
                               KWD_OUTD   = "outd",     // download data after logout flag
                               KWD_SIGP   = "sigp",     // minimum signal strength in %
                               KWD_NTHR   = "nthr",     // max network thread timeout
                               KWD_BTHR   = "bthr",     // max bluetooth thread timeout
                               KWD_VOLK   = "volk",     // volume keys active
                               KWD_BTPT   = "btpt",     // bluetooth pause on text input (sec)
                               KWD_BTPI   = "btpi",     // bluetooth pause on inspection (sec)
                               KWD_ASTD   = "astd",     // prompt for "Safe to drive?"
                               KWD_SLNL   = "slnl",     // speed limit when logged out
                               KWD_AURL   = "aurl",     // add URLs
                               KWD_RURL   = "rurl",     // remove URLs
                               KWD_PSTU   = "pstu",     // POST URLs
                               KWD_DLDT   = "dldt";     // download LED timeout (min)

  /**
   * Units follow the names: values ending in SECS are seconds and those ending in MIN are minutes.
   * So the periodic ping default of 60 means an hour, while the inactivity ping default of 900
   * means fifteen minutes. These numbers are also the fallbacks handed to StrUtils.getParseValue
   * in initialize.
   */
  private static final int    DFT_INACTIVITY_PING_EVERY_SECS    = 900,    // 15 min
                              DFT_PERIODIC_PING_EVERY_MIN       = 60,     // 60 min
                              DFT_DOWNLOAD_AVL_EVERY_SECS       = 125,
                              DFT_DOWNLOAD_AVL_RETRY_SECS       = 60,
                              DFT_URL_SWITCH_MIN                = 120,
                              DFT_UDP_SWITCH_MIN                = 30,
                              DFT_MEMORY_MAINTENANCE            = 60,
                              DFT_BT_SAVE                       = 1,    // ==BTSV_AVAIL_IN_SHELL
                              DFT_FLEET_REFRESH_INTERVAL        = 0,    // none
                              DFT_NET_THREAD_RESTART            = 720,
                              DFT_BT_THREAD_RESTART             = 600,
                              DFT_BT_PAUSE_INPUT                = 30,
                              DFT_BT_PAUSE_INSPECTION           = 90,
                              DFT_MIN_SIGNAL_STRENGTH_PERCENT   = 5,        // 0=== don't care
                              DFT_SPEED_LIMIT_NO_LOGIN          = 20,       // when logged out
                              DFT_SEND_SYSLOG_ON_LINES          = 0,        // none
                              DFT_DOWNLOAD_LED_TIMEOUT_MIN      = 15;
  /**
   * Boolean defaults, applied by setDefaults and passed as fallbacks to initialize's lookups.
   * Premium features, volume keys and the safe-to-drive prompt start on; the other switches start
   * off.
   */
  private static final boolean DFT_PREMIUM_FEATURES              = true,
                               DFT_BT_ROAMING_ALLOWED            = false,
                               DFT_UDP_ACTIVE                    = false,
                               DFT_UDP_RESPONSES                 = false,
                               DFT_MANUAL_LINKING_AVAIL          = false,
                               DFT_EXTRA_PROCESSING_FLAG         = false,
                               DFT_DOWNLOAD_AFTER_LOGOUT         = false,
                               DFT_VOLUME_KEYS_ACTIVE            = true,
                               DFT_ASK_SAFE_TO_DRIVE             = true;
  /**
   * Long.MAX_VALUE has every bit set except the sign bit, so bits 0 to 62 of the sound flag word
   * start set.
   */
  private static final long    DFT_SOUND_FLAGS                   = Long.MAX_VALUE;
  /**
   * The UDP message list holds comma-separated "service:message" entries that useUdpForMessage
   * compares against. The network error delays are a comma-separated list of numbers.
   */
  private static final String  DFT_DEBUG_FLAGS                   = "",
                               DFT_UDP_URLS                      = "203.0.113.67:9139",
                               DFT_UDP_MESSAGES                  = "102:20,102:21,103:21",
                               DFT_EXIT_CODE                     = "1414",
                               DFT_URLS_TO_ADD                   = "",    // no URLs to add by default
                               DFT_URLS_TO_REMOVE                = "",    // no URLs removed
                               DFT_NETWORK_ERROR_DELAYS          = "20,20,30,60,120,300",  // delays to wait after network errors
                               DFT_POST_URSL                     = "";// no POST URLs by default


  /**
   * Values for the bluetooth save mode returned by getBtSave. setBtSave stores the parsed integer
   * as given, so a caller comparing with these constants may see a number that matches none of
   * them.
   */
  public  static final int     BTSV_NOT_AVAIL       = 0,
                               BTSV_AVAIL_IN_SHELL  = 1,
                               BTSV_AUTO_IN_SHELL   = 2;

  /**
   * Starts true and is written only by setActive. setDefaults, initialize and toInitString all
   * leave it out, so a deactivated module stays inactive after re-initialization and the flag
   * never appears in the configuration string.
   */
  private boolean m_active = true;
  /**
   * Interval, timeout and limit settings. Their units vary as the getter names show (Sec, Min,
   * Secs), and several setters clamp or reject values before storing them here.
   */
  private int     m_inactivityPingInterval,
                  m_periodicPingInterval,
                  m_avlDownloadInterval,
                  m_avlDownloadRetryInterval,
                  m_urlSwitchInterval,
                  m_udpSwitchInterval,
                  m_memoryMaintenance,
                  m_fleetRefreshInterval,
                  m_netThreadTimeoutSecs,
                  m_btThreadTimeoutSecs,
                  m_bluetoothPauseOnInput,
                  m_bluetoothPauseOnInspection,
                  m_minSignalStrengthPercent,
                  m_speedLimitNoLogin,
                  m_sendSysLogOnLines,
                  m_downloadLedTimeoutMin;
  private boolean m_premiumFeatures,
                  m_BTRoamingAllowed,
                  m_extraProcessingFlag,
                  m_downloadAfterLogout,
                  m_udpActive,
                  m_udpResponses,
                  m_volumeKeysActive,
                  m_askSafeToDrive,
                  m_manualLinkingAvailable;
  private long    m_soundFlags;
  /**
   * The exit code and the URL add, URL remove and network delay lists pass through
   * StrUtils.notNullStr when assigned. The debug flags, UDP URLs, UDP messages and POST URLs are
   * stored exactly as received.
   */
  private String  m_debugFlags,
                  m_udpUrls,
                  m_udpMessages,
                  m_exitCode,
                  m_urlsToAdd,
                  m_urlsToRemove,
                  m_networkErrorsDelays,
                  m_postUrls;
  private int     m_btSave;

  /**
   * Loading the defaults here lets every getter return a configured value even if initialize is
   * never called.
   */
  public ModShell()
  {
    setDefaults();
  }


  /**
   * Restores every configurable field to its DFT_ value. Most fields are assigned directly, but
   * some go through their setters, so a setter's rule also applies to the default; for example,
   * the signal default of 5 lies within 0..100 and passes unchanged. m_active is not touched.
   */
  public void setDefaults()
  {
    m_inactivityPingInterval = DFT_INACTIVITY_PING_EVERY_SECS;
    m_periodicPingInterval   = DFT_PERIODIC_PING_EVERY_MIN;
    // Going through the setter means a negative default would be ignored and leave the previous
    // value (0 on a new object). 125 is accepted as is.
    setAvlDownloadInterval(DFT_DOWNLOAD_AVL_EVERY_SECS);
    m_avlDownloadRetryInterval  = DFT_DOWNLOAD_AVL_RETRY_SECS;
    m_BTRoamingAllowed       = DFT_BT_ROAMING_ALLOWED;
    m_premiumFeatures        = DFT_PREMIUM_FEATURES;
    m_urlSwitchInterval      = DFT_URL_SWITCH_MIN;
    m_udpSwitchInterval      = DFT_UDP_SWITCH_MIN;
    m_udpActive              = DFT_UDP_ACTIVE;
    m_udpResponses           = DFT_UDP_RESPONSES;
    m_udpUrls                = DFT_UDP_URLS;
    m_udpMessages            = DFT_UDP_MESSAGES;
    m_memoryMaintenance      = DFT_MEMORY_MAINTENANCE;
    m_soundFlags             = DFT_SOUND_FLAGS;
    m_debugFlags             = DFT_DEBUG_FLAGS;
    m_manualLinkingAvailable = DFT_MANUAL_LINKING_AVAIL;
    m_exitCode               = DFT_EXIT_CODE;
    m_btSave                 = DFT_BT_SAVE;
    setFleetRefreshInterval(DFT_FLEET_REFRESH_INTERVAL);
    setExtraProcessingFlag(DFT_EXTRA_PROCESSING_FLAG);
    setDownloadAfterLogout(DFT_DOWNLOAD_AFTER_LOGOUT);
    setMinSignalStrengthPercent(DFT_MIN_SIGNAL_STRENGTH_PERCENT);
    m_netThreadTimeoutSecs = DFT_NET_THREAD_RESTART;
    m_btThreadTimeoutSecs  = DFT_BT_THREAD_RESTART;
    m_volumeKeysActive     = DFT_VOLUME_KEYS_ACTIVE;
    m_bluetoothPauseOnInput      = DFT_BT_PAUSE_INPUT;
    m_bluetoothPauseOnInspection = DFT_BT_PAUSE_INSPECTION;
    m_askSafeToDrive             = DFT_ASK_SAFE_TO_DRIVE;
    m_speedLimitNoLogin          = DFT_SPEED_LIMIT_NO_LOGIN;
    m_urlsToAdd                  = DFT_URLS_TO_ADD;
    m_urlsToRemove               = DFT_URLS_TO_REMOVE;
    m_networkErrorsDelays        = DFT_NETWORK_ERROR_DELAYS;
    m_sendSysLogOnLines          = DFT_SEND_SYSLOG_ON_LINES;
    m_postUrls                   = DFT_POST_URSL;
    m_downloadLedTimeoutMin      = DFT_DOWNLOAD_LED_TIMEOUT_MIN;
  }


  /**
   * Rebuilds the whole configuration from one string. Defaults are restored first, so values from
   * an earlier call or from public setters do not carry over. Each lookup below receives the
   * matching DFT_ constant as its fallback. When StrUtils.isEmpty reports init empty, only the
   * defaults remain.
   */
  public void initialize(String init)
  {
    setDefaults();
    if (!StrUtils.isEmpty(init))
    {
      // These are the same setters used elsewhere, so their rules apply to configured text. For
      // example, a negative ping value such as -5 is ignored, and the 900 set by setDefaults
      // stays.
      setInactivityPingIntervalSec(      StrUtils.getParseValue(init, KWD_PING,   DFT_INACTIVITY_PING_EVERY_SECS));
      setPeriodicPingIntervalMin(        StrUtils.getParseValue(init, KWD_PPNG,   DFT_PERIODIC_PING_EVERY_MIN));
      // Both AVL intervals are in seconds, and negative values are ignored in the same way as the
      // ping intervals.
      setAvlDownloadInterval(            StrUtils.getParseValue(init, KWD_RTDP,   DFT_DOWNLOAD_AVL_EVERY_SECS));
      setAvlDownloadRetryInterval(       StrUtils.getParseValue(init, KWD_RTDR,   DFT_DOWNLOAD_AVL_RETRY_SECS));
      setPremiumFeatures(                StrUtils.getParseValue(init, KWD_PREM,   DFT_PREMIUM_FEATURES));
      setBTRoamingAllowed(               StrUtils.getParseValue(init, KWD_BTRM,   DFT_BT_ROAMING_ALLOWED));
      // A negative switch interval is not ignored but stored as 0. So a configured -10 gives 0,
      // not the default of 120.
      setURLSwitchInterval(              StrUtils.getParseValue(init, KWD_SURL,   DFT_URL_SWITCH_MIN));
      setUDPSwitchInterval(              StrUtils.getParseValue(init, KWD_SUDP,   DFT_UDP_SWITCH_MIN));
      setUdpActive(                      StrUtils.getParseValue(init, KWD_UDPA,   DFT_UDP_ACTIVE));
      setUdpResponses(                   StrUtils.getParseValue(init, KWD_UDPR,   DFT_UDP_RESPONSES));
      setUdpUrls(                        StrUtils.getParseValue(init, KWD_UDPU,   DFT_UDP_URLS));
      setUdpMessages(                    StrUtils.getParseValue(init, KWD_UDPM,   DFT_UDP_MESSAGES));
      setMemoryMaintenance(              StrUtils.getParseValue(init, KWD_MEMM,   DFT_MEMORY_MAINTENANCE));
      // The long default makes Java select the long overload of getParseValue, matching the long
      // field and setter.
      setSoundFlags(                     StrUtils.getParseValue(init, KWD_SNDF,   DFT_SOUND_FLAGS));
      setDebugFlags(                     StrUtils.getParseValue(init, KWD_DEBG,   DFT_DEBUG_FLAGS));
      setManualLinkingAvailable(         StrUtils.getParseValue(init, KWD_MLNK,   DFT_MANUAL_LINKING_AVAIL));
      setExitCode(                       StrUtils.getParseValue(init, KWD_EXIT,   DFT_EXIT_CODE));
      setBtSave(                         StrUtils.getParseValue(init, KWD_BTSV,   DFT_BT_SAVE));
      setFleetRefreshInterval(           StrUtils.getParseValue(init, KWD_FITV,   DFT_FLEET_REFRESH_INTERVAL));
      setExtraProcessingFlag(            StrUtils.getParseValue(init, KWD_XTPR,   DFT_EXTRA_PROCESSING_FLAG));
      setDownloadAfterLogout(            StrUtils.getParseValue(init, KWD_OUTD,   DFT_DOWNLOAD_AFTER_LOGOUT));
      setMinSignalStrengthPercent(       StrUtils.getParseValue(init, KWD_SIGP,   DFT_MIN_SIGNAL_STRENGTH_PERCENT));
      setNetThreadTimeoutSecs(           StrUtils.getParseValue(init, KWD_NTHR,   DFT_NET_THREAD_RESTART));
      setBtThreadTimeoutSecs(            StrUtils.getParseValue(init, KWD_BTHR,   DFT_BT_THREAD_RESTART));
      setVolumeKeysActive(               StrUtils.getParseValue(init, KWD_VOLK,   DFT_VOLUME_KEYS_ACTIVE));
      setBluetoothPauseOnInput(          StrUtils.getParseValue(init, KWD_BTPT,   DFT_BT_PAUSE_INPUT));
      setBluetoothPauseOnInspection(     StrUtils.getParseValue(init, KWD_BTPI,   DFT_BT_PAUSE_INSPECTION));
      setAskSafeToDrive(                 StrUtils.getParseValue(init, KWD_ASTD,   DFT_ASK_SAFE_TO_DRIVE));
      setSpeedLimitNoLogin(              StrUtils.getParseValue(init, KWD_SLNL,   DFT_SPEED_LIMIT_NO_LOGIN));
      setUrlsToAdd(                      StrUtils.getParseValue(init, KWD_AURL,   DFT_URLS_TO_ADD));
      setUrlsToRemove(                   StrUtils.getParseValue(init, KWD_RURL,   DFT_URLS_TO_REMOVE));
      setNetworkErrorsDelays(            StrUtils.getParseValue(init, KWD_NERD,   DFT_NETWORK_ERROR_DELAYS));
      setSendSysLogOnLines(              StrUtils.getParseValue(init, KWD_SYSS,   DFT_SEND_SYSLOG_ON_LINES));
      setPostUrls(                       StrUtils.getParseValue(init, KWD_PSTU,   DFT_POST_URSL));
      setDownloadLedTimeoutMin(          StrUtils.getParseValue(init, KWD_DLDT,   DFT_DOWNLOAD_LED_TIMEOUT_MIN));
    }
  }


  /**
   * Serialises the settings as "module=SHELL" followed by one StrUtils.appendParameter call per
   * keyword, in the same order initialize reads them. The active flag is not written.
   */
  public String toInitString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("module=SHELL");
    // Values come from the getters, so they are written after any clamping or trimming. For
    // example, a thread timeout configured as 10 is written back as 30, and an add list of " a,b "
    // is written back as "a,b".
    StrUtils.appendParameter(sb, KWD_PING, getInactivityPingIntervalSec());
    StrUtils.appendParameter(sb, KWD_PPNG, getPeriodicPingIntervalMin());
    StrUtils.appendParameter(sb, KWD_RTDP, getAvlDownloadInterval());
    StrUtils.appendParameter(sb, KWD_RTDR, getAvlDownloadRetryInterval());
    StrUtils.appendParameter(sb, KWD_PREM, hasPremiumFeatures());
    StrUtils.appendParameter(sb, KWD_BTRM, isBTRoamingAllowed());
    StrUtils.appendParameter(sb, KWD_SURL, getURLSwitchInterval());
    StrUtils.appendParameter(sb, KWD_SUDP, getUDPSwitchInterval());
    StrUtils.appendParameter(sb, KWD_UDPA, isUdpActive());
    StrUtils.appendParameter(sb, KWD_UDPR, isUdpResponses());
    StrUtils.appendParameter(sb, KWD_UDPU, getUdpUrls());
    StrUtils.appendParameter(sb, KWD_UDPM, getUdpMessages());
    StrUtils.appendParameter(sb, KWD_MEMM, getMemoryMaintenance());
    StrUtils.appendParameter(sb, KWD_SNDF, getSoundFlags());
    StrUtils.appendParameter(sb, KWD_DEBG, getDebugFlags());
    StrUtils.appendParameter(sb, KWD_MLNK, isManualLinkingAvailable());
    StrUtils.appendParameter(sb, KWD_EXIT, getExitCode());
    StrUtils.appendParameter(sb, KWD_BTSV, getBtSave());
    StrUtils.appendParameter(sb, KWD_FITV, getFleetRefreshInterval());
    StrUtils.appendParameter(sb, KWD_XTPR, isExtraProcessingFlag());
    StrUtils.appendParameter(sb, KWD_OUTD, isDownloadAfterLogout());
    StrUtils.appendParameter(sb, KWD_SIGP, getMinSignalStrengthPercent());
    StrUtils.appendParameter(sb, KWD_NTHR, getNetThreadTimeoutSecs());
    StrUtils.appendParameter(sb, KWD_BTHR, getBtThreadTimeoutSecs());
    StrUtils.appendParameter(sb, KWD_VOLK, areVolumeKeysActive());
    StrUtils.appendParameter(sb, KWD_BTPT, getBluetoothPauseOnInput());
    StrUtils.appendParameter(sb, KWD_BTPI, getBluetoothPauseOnInspection());
    StrUtils.appendParameter(sb, KWD_ASTD, isAskSafeToDrive());
    StrUtils.appendParameter(sb, KWD_SLNL, getSpeedLimitNoLogin());
    StrUtils.appendParameter(sb, KWD_AURL, getUrlsToAdd());
    StrUtils.appendParameter(sb, KWD_RURL, getUrlsToRemove());
    StrUtils.appendParameter(sb, KWD_NERD, getNetworkErrorsDelays());
    StrUtils.appendParameter(sb, KWD_SYSS, getSendSysLogOnLines());
    StrUtils.appendParameter(sb, KWD_PSTU, getPostUrls());
    StrUtils.appendParameter(sb, KWD_DLDT, getDownloadLedTimeoutMin());
    return sb.toString();
  }


  /**
   * Builds the labelled list for a diagnostics display. The first line reports the active flag and
   * passes no keyword, because that flag has no configuration key.
   */
  public Vector<String> getDiagStrings()
  {
    Vector<String> ret = new Vector<String>();
    // An exception from any entry is logged through SysLog, and the lines added before it are
    // still returned. The list may therefore be cut short, but the method still returns the list
    // it created.
    try
    {
      ConfigUtils.AddDiagString(ret, null,      "Active",                                 isActive());
      ConfigUtils.AddDiagString(ret, KWD_PREM, "Premium features",                        hasPremiumFeatures());
      ConfigUtils.AddDiagString(ret, KWD_PING, "Inact. PING itv",                         StrUtils.secondsToPretty(getInactivityPingIntervalSec()));
      // The periodic ping is stored in minutes, so it is multiplied by 60 before secondsToPretty;
      // the default of 60 becomes 3600 seconds.
      ConfigUtils.AddDiagString(ret, KWD_PPNG, "Periodic PING itv",                       StrUtils.secondsToPretty(getPeriodicPingIntervalMin() * 60));
      ConfigUtils.AddDiagString(ret, KWD_RTDP, "AVL download itv",                        StrUtils.secondsToPretty(getAvlDownloadInterval()));
      ConfigUtils.AddDiagString(ret, KWD_RTDR, "AVL retry itv",                           StrUtils.secondsToPretty(getAvlDownloadRetryInterval()));
      ConfigUtils.AddDiagString(ret, KWD_BTRM, "BT Roaming",                              isBTRoamingAllowed());
      ConfigUtils.AddDiagString(ret, KWD_SURL, "URL switch (min)",                        getURLSwitchInterval());
      ConfigUtils.AddDiagString(ret, KWD_SUDP, "UDP switch (min)",                        getUDPSwitchInterval());
      ConfigUtils.AddDiagString(ret, KWD_UDPA, "UDP active",                              isUdpActive());
      ConfigUtils.AddDiagString(ret, KWD_UDPR, "UDP responses",                           isUdpResponses());
      ConfigUtils.AddDiagString(ret, KWD_UDPU, "UDP URLs",                                getUdpUrls());
      ConfigUtils.AddDiagString(ret, KWD_UDPM, "UDP for",                                 getUdpMessages());
      ConfigUtils.AddDiagString(ret, KWD_SNDF, "Sounds",                                  getSoundFlags());
      ConfigUtils.AddDiagString(ret, KWD_MEMM, "Memory maintenance itv",                  getMemoryMaintenance());
      ConfigUtils.AddDiagString(ret, KWD_MLNK, "Manual linking",                          isManualLinkingAvailable());
      ConfigUtils.AddDiagString(ret, KWD_DEBG, "Debugging",                               getDebugFlags());
      ConfigUtils.AddDiagString(ret, KWD_BTSV, "BT save",                                 getBtSave());
      // AppSounds contributes its own lines here, between the bluetooth save and fleet refresh
      // entries. An exception thrown inside it is caught by the same handler.
      StrUtils.addToVector(ret, AppSounds.getDiagStrings());
      ConfigUtils.AddDiagString(ret, KWD_FITV, "Fleet refresh (min)",                     getFleetRefreshInterval());
      ConfigUtils.AddDiagString(ret, KWD_XTPR, "Extra processing flags",                  isExtraProcessingFlag());
      ConfigUtils.AddDiagString(ret, KWD_OUTD, "Logout download",                         isDownloadAfterLogout());
      ConfigUtils.AddDiagString(ret, KWD_SIGP, "Min signal str %",                        getMinSignalStrengthPercent());
      ConfigUtils.AddDiagString(ret, KWD_NTHR, "Net thread timeout",                      StrUtils.secondsToPretty(getNetThreadTimeoutSecs()));
      ConfigUtils.AddDiagString(ret, KWD_BTHR, "Bt thread timeout",                       StrUtils.secondsToPretty(getBtThreadTimeoutSecs()));
      ConfigUtils.AddDiagString(ret, KWD_VOLK, "Volume keys active",                      areVolumeKeysActive());
      ConfigUtils.AddDiagString(ret, KWD_BTPT, "BT pause during text input",              getBluetoothPauseOnInput());
      ConfigUtils.AddDiagString(ret, KWD_BTPI, "BT pause during inspections",             getBluetoothPauseOnInspection());
      ConfigUtils.AddDiagString(ret, KWD_ASTD, "Ask safe to drive",                       isAskSafeToDrive());
      ConfigUtils.AddDiagString(ret, KWD_SLNL, "Speed limit for driving w/o login",       getSpeedLimitNoLogin());
      ConfigUtils.AddDiagString(ret, KWD_AURL, "Added URLs",                              getUrlsToAdd());
      ConfigUtils.AddDiagString(ret, KWD_RURL, "Removed URLs",                            getUrlsToRemove());
      ConfigUtils.AddDiagString(ret, KWD_NERD, "Net error delays",                        getNetworkErrorsDelays());
      ConfigUtils.AddDiagString(ret, KWD_SYSS, "Send SysLog on nn lines",                 getSendSysLogOnLines());
      ConfigUtils.AddDiagString(ret, KWD_PSTU, "POST URLs",                               getPostUrls());
      ConfigUtils.AddDiagString(ret, KWD_DLDT, "Download LED timeout (min)",              getDownloadLedTimeoutMin());
    }
    catch (Exception ex0)
    { SysLog.add(ex0, "SHL.getDiagStrings");
    }
    return ret;
  }


  public boolean isActive()                              { return m_active; }
  public void    setActive(boolean value)                { m_active = value; }

  /**
   * The setter below accepts 0 and above. A negative value leaves the current interval in place,
   * which during initialize is the value from setDefaults.
   */
  public int  getInactivityPingIntervalSec()             { return m_inactivityPingInterval; }
  // ============== this parameter cannot be changed outside config =========================
  private void    setInactivityPingIntervalSec(int value){ if (value >= 0) m_inactivityPingInterval = value;  }

  /**
   * Minutes, unlike the seconds of the inactivity ping. The setter ignores negatives in the same
   * way.
   */
  public int  getPeriodicPingIntervalMin()               { return m_periodicPingInterval; }
  // ============== this parameter cannot be changed outside config =========================
  private void    setPeriodicPingIntervalMin(int value)  { if (value >= 0) m_periodicPingInterval = value;   }

  /**
   * Seconds between AVL downloads. setDefaults also uses this setter, so the non-negative rule
   * covers the default.
   */
  public int  getAvlDownloadInterval()                   { return m_avlDownloadInterval; }
  // ============== this parameter cannot be changed outside config =========================
  private void    setAvlDownloadInterval(int value)      { if (value >= 0) m_avlDownloadInterval = value; }

  /**
   * Retry interval in seconds. A negative value is ignored and the earlier value kept.
   */
  public int  getAvlDownloadRetryInterval()              { return m_avlDownloadRetryInterval; }
  // ============== this parameter cannot be changed outside config =========================
  private void    setAvlDownloadRetryInterval(int value) { if (value >= 0) m_avlDownloadRetryInterval = value; }

  public boolean hasPremiumFeatures()                    { return m_premiumFeatures; }
  public  void   setPremiumFeatures(boolean value)       { m_premiumFeatures = value; }

  public boolean isBTRoamingAllowed()                    { return m_BTRoamingAllowed; }
  public  void   setBTRoamingAllowed(boolean value)      { m_BTRoamingAllowed = value; }

  /**
   * Unlike the ping setters, a negative value is replaced by 0 rather than ignored, so
   * setURLSwitchInterval(-1) stores 0.
   */
  public  void   setURLSwitchInterval(int value)         { m_urlSwitchInterval = value;
                                                           if (m_urlSwitchInterval < 0)
                                                             m_urlSwitchInterval = 0;
                                                         }
  public  int    getURLSwitchInterval()                  { return m_urlSwitchInterval; }


  /**
   * Same rule as the URL switch: -3 is stored as 0, while 30 is kept.
   */
  public  void   setUDPSwitchInterval(int value)         { m_udpSwitchInterval = value;
                                                           if (m_udpSwitchInterval < 0)
                                                             m_udpSwitchInterval = 0;
                                                         }
  public  int    getUDPSwitchInterval()                  { return m_udpSwitchInterval; }


  public  boolean isUdpActive()                          { return m_udpActive; }
  public  void    setUdpActive(boolean value)            { m_udpActive = value; }

  // ============== this parameter cannot be changed outside config =========================
  public  boolean isUdpResponses()                       { return m_udpResponses; }
  private void    setUdpResponses(boolean value)         { m_udpResponses = value; }

  public String getUdpUrls()                             { return m_udpUrls; }
  /**
   * Stored as given, null included, with no trimming.
   */
  public void   setUdpUrls(String value)                 { m_udpUrls = value; }

  public String getUdpMessages()                         { return m_udpMessages; }
  /**
   * The value is stored as given. A null value here makes useUdpForMessage match no message.
   */
  public void   setUdpMessages(String value)             { m_udpMessages = value; }
  // Service & Message ID, i.e. "100:21,103:8"
  public boolean useUdpForMessage(int service, int message_ID)
  {
    // The key is built from the plain decimal numbers with no padding, so list entries must use
    // that form. "103:21" matches service 103 and message 21, but an entry written as "103:021"
    // never does. Spaces around an entry are removed by trim; spaces inside it are not.
    StringBuffer sb = new StringBuffer();
    sb.append(service);
    sb.append(":");
    sb.append(message_ID);
    // The list is split on commas and each trimmed entry must equal the built key. With the
    // default "102:20,102:21,103:21", service 102 and message 21 build "102:21" and match, while
    // service 2 and message 2 build "2:2" and match no entry.
    String key = sb.toString();
    for (String entry : StrUtils.split(m_udpMessages, ','))
      if (entry.trim().equals(key))
        return true;
    return false;
  }

  /**
   * Stored as given with no range check. The diagnostic line shows the raw number.
   */
  public int  getMemoryMaintenance()                     { return m_memoryMaintenance; }
  public  void   setMemoryMaintenance(int value)         { m_memoryMaintenance = value; }

  public  long   getSoundFlags()                         { return m_soundFlags; }
  public  void   setSoundFlags(long value)               { m_soundFlags = value; }

  public  String getDebugFlags()                         { return m_debugFlags; }
  public  void   setDebugFlags(String value)             { m_debugFlags = value; }

  public  boolean isManualLinkingAvailable()             { return m_manualLinkingAvailable; }
  private void    setManualLinkingAvailable(boolean value){ m_manualLinkingAvailable = value; }

  /**
   * The value goes through StrUtils.notNullStr before being stored. The exit code is written by
   * toInitString but is not listed by getDiagStrings.
   */
  private void   setExitCode(String value)               { m_exitCode = StrUtils.notNullStr(value); }
  public  String getExitCode()                           { return m_exitCode; }

  // Bluetooth "save" mode :
  // 0 === Not available,
  // 1 === Available in shell,
  // 2 === Auto in shell
  private void   setBtSave(int value)                    { m_btSave = value; }
  /**
   * Returns the raw configured mode; compare it with the BTSV_ constants.
   */
  public  int    getBtSave()                             { return m_btSave; }

  /**
   * Stored without checks. The diagnostic label reads this value as minutes.
   */
  public int     getFleetRefreshInterval()               { return m_fleetRefreshInterval; }
  private void   setFleetRefreshInterval(int value)      { m_fleetRefreshInterval = value; }

  public boolean isExtraProcessingFlag()                 { return m_extraProcessingFlag; }
  private void   setExtraProcessingFlag(boolean value)   { m_extraProcessingFlag = value; }

  public boolean isDownloadAfterLogout()                 { return m_downloadAfterLogout; }
  private void   setDownloadAfterLogout(boolean value)   { m_downloadAfterLogout = value; }

  // 0..100 %
  // 0 === don't care
  public int  getMinSignalStrengthPercent()              { return m_minSignalStrengthPercent; }
  /**
   * Public callers and configuration both pass through GenUtils.boundInt with the same 0..100
   * bounds.
   */
  public  void   setMinSignalStrengthPercent(int value)  { m_minSignalStrengthPercent = GenUtils.boundInt(value, 0, 100); }

  // in seconds; 0 === never restart
  public  int     getNetThreadTimeoutSecs()              { return m_netThreadTimeoutSecs; }
  /**
   * Every nonzero value under 30 is raised, negatives included. So -5 and 10 both become 30, 0
   * stays 0, and 720 is kept.
   */
  private void    setNetThreadTimeoutSecs(int value)     { m_netThreadTimeoutSecs = value;
                                                           if (m_netThreadTimeoutSecs != 0 && m_netThreadTimeoutSecs < 30)
                                                             m_netThreadTimeoutSecs = 30; // not less than 30 sec
                                                         }

  // in seconds; 0 === never restart
  public  int     getBtThreadTimeoutSecs()               { return m_btThreadTimeoutSecs; }
  /**
   * Same floor as the network thread timeout: 29 becomes 30, 0 is kept, and the default of 600
   * passes unchanged.
   */
  private void    setBtThreadTimeoutSecs(int value)      { m_btThreadTimeoutSecs = value;
                                                           if (m_btThreadTimeoutSecs != 0 && m_btThreadTimeoutSecs < 30)
                                                             m_btThreadTimeoutSecs = 30; // not less than 30 sec
                                                         }

  public  boolean areVolumeKeysActive()                  { return m_volumeKeysActive; }
  private void    setVolumeKeysActive(boolean value)     { m_volumeKeysActive = value; }

  public  int     getBluetoothPauseOnInput()             { return m_bluetoothPauseOnInput; }
  /**
   * Bounded by GenUtils.boundInt to 0..300, and the default of 30 already lies inside that range.
   */
  private void    setBluetoothPauseOnInput(int value)    { m_bluetoothPauseOnInput = GenUtils.boundInt(value, 0, 300); } // 5 min max

  public  int     getBluetoothPauseOnInspection()        { return m_bluetoothPauseOnInspection; }
  /**
   * Bounded to 0..600, twice the text-input limit. The default of 90 lies inside it.
   */
  private void    setBluetoothPauseOnInspection(int value){ m_bluetoothPauseOnInspection = GenUtils.boundInt(value, 0, 600); } // 10 min max

  public  boolean isAskSafeToDrive()                     { return m_askSafeToDrive; }
  private void    setAskSafeToDrive(boolean value)       { m_askSafeToDrive = value; }

  /**
   * Stored as given through a public setter, so it can change at run time. The next initialize
   * replaces it.
   */
  public  int     getSpeedLimitNoLogin()                 { return m_speedLimitNoLogin; }
  public  void    setSpeedLimitNoLogin(int value)        { m_speedLimitNoLogin = value; }

  /**
   * Both sides normalise: the setter applies notNullStr and trims, and the getter applies
   * notNullStr again before toInitString or diagnostics read the value.
   */
  public  String getUrlsToAdd()                          { return StrUtils.notNullStr(m_urlsToAdd); }
  public  void   setUrlsToAdd(String value)              { m_urlsToAdd = StrUtils.notNullStr(value).trim(); }

  /**
   * Same trimming and null handling as the add list, so "  a,b  " is stored as "a,b".
   */
  public  String getUrlsToRemove()                       { return StrUtils.notNullStr(m_urlsToRemove);   }
  public  void   setUrlsToRemove(String value)           { m_urlsToRemove = StrUtils.notNullStr(value).trim(); }

  /**
   * Stored trimmed and read back through notNullStr. Its comma-separated numbers are not parsed or
   * checked in this class.
   */
  public  String getNetworkErrorsDelays()                { return StrUtils.notNullStr(m_networkErrorsDelays);  }
  public  void   setNetworkErrorsDelays(String value)    { m_networkErrorsDelays = StrUtils.notNullStr(value).trim(); }

  public  int    getSendSysLogOnLines()                  { return m_sendSysLogOnLines; }
  public  void   setSendSysLogOnLines(int value)         { m_sendSysLogOnLines = value; }

  /**
   * Unlike the URL add and remove lists, the POST list is neither trimmed nor passed through
   * notNullStr. A null given to setPostUrls is returned as null.
   */
  public  String getPostUrls()                           { return m_postUrls; }
  public  void   setPostUrls(String value)               { m_postUrls = value; }

  /**
   * Minutes, stored without checks. The setter is private, so after construction only initialize
   * changes this value.
   */
  public  int    getDownloadLedTimeoutMin()              { return m_downloadLedTimeoutMin; }
  private void   setDownloadLedTimeoutMin(int value)     { m_downloadLedTimeoutMin = value; }
}
