package com.BRADALOR.Common.MEvents;

/**
 * An event that is shown as a remark in the list under the HOS day graph: a short title line
 * and a longer body line.
 */
public interface iGraphRemark {
    /**
     * Get short label for this event
     */
    String getTitleLabel();

    /**
     * Get long label for this event
     */
    String getBodyLabel();
}
