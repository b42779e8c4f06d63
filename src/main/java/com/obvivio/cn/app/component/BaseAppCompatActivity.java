/*
 * Base activity that, once the platform's own creation step has run, registers the FontAwesome
 * icon module with Iconify each time an activity built on it is created.
 */
package com.obvivio.cn.app.component;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Include FontAwesome Icons
        Iconify
                .with(new FontAwesomeModule());
    }

}
