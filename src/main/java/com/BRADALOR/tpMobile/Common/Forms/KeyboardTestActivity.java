/*
 * Rewrites the three labels on every key-down event, then consumes the key so the screen stays
 * open; only BACK is passed on to the base class.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.BRADALOR.tpMobile.R;

/**
 * Keyboard test of the diagnostics (menu "Keyboard test"): shows the character, the key code and
 * the key name of the last key pressed. BACK is shown too and then closes the screen.
 */
public class KeyboardTestActivity extends BaseTPMobileActivity {

    private TextView m_keyChar;
    private TextView m_keyCode;
    private TextView m_keyName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyboard_test_layout);

        m_keyChar = (TextView) findViewById(R.id.key_char);
        m_keyCode = (TextView) findViewById(R.id.key_code);
        m_keyName = (TextView) findViewById(R.id.key_name);

        m_keyChar.setText("Char: -");
        m_keyCode.setText("Code: -");
        m_keyName.setText("Press a key (BACK closes)");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // getUnicodeChar returns 0 for keys with no printable character, such as arrows, and the
        // next line shows those as none; pressing a shows 'a' (97).
        int unicode = event.getUnicodeChar();

        m_keyChar.setText("Char: " + (unicode != 0 ? "'" + (char) unicode + "' (" + unicode + ")" : "none"));
        m_keyCode.setText("Code: " + keyCode + ", scan code: " + event.getScanCode());
        // keyCodeToString gives the constant's name, for example KEYCODE_ENTER for key code 66.
        m_keyName.setText("Name: " + KeyEvent.keyCodeToString(keyCode));

        // BACK keeps its usual meaning so that the test can be left; every other key stays here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Returning true stops default handling, so keys such as volume or menu do nothing on this
        // screen.
        return true;
    }
}
