/*
 * Settings screen whose entries come from the prefer XML resource; FirstActivity reads the stored
 * values on resume.
 */
package com.dalbenor.android.lightsticks;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class OptionActivity extends PreferenceActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefer);
    }
}
