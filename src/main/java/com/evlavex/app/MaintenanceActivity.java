/*
 * Shows the fixed maintenance layout when created and keeps no other state or logic.
 */
package com.evlavex.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public final class MaintenanceActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);
    }
}
