/*
 * Abstract feedback sink that adds an updateScreen hook taking an id, a title and a message.
 */
package com.BRADALOR.tpMobile.Common;

import com.BRADALOR.Lib.iFeedbackSink;

public abstract class BaseFeedback implements iFeedbackSink
{
    public abstract void updateScreen(String id, String title, String message);
}
