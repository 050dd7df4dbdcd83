package com.BRADALOR.tpMobile.Common;

/**
 * Receives the (trimmed) text of an input view each time it changes.
 */
public interface iTextChangedListener
{
    void onTextChanged(CharSequence text);
}
