/*
 * Shows a help screen: onCreate makes one TextView holding the info_text string resource and sets
 * it as the whole content view.
 */
package com.dalbenor.android.lightsticks;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class InfoActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar shows the app's name; the text tells how the light stick is used.
        final TextView text = new TextView(this);
        text.setText(R.string.info_text);
        setContentView(text);
    }
}
