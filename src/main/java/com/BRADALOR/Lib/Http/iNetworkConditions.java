package com.BRADALOR.Lib.Http;

/**
 * Tells the HTTP senders whether the network may be used now.
 */
public interface iNetworkConditions {

    /** @return true when the radio signal is strong enough to try sending */
    boolean isRadioSignalAcceptable();

    /** @return true when sending over the network is allowed at all */
    boolean isNetworkAllowed();
}
