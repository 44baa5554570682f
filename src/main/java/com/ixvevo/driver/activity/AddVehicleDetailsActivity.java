/*
 * Shows the add-vehicle-details screen with a custom toolbar. The toolbar becomes the action bar,
 * with its built-in title hidden and an up arrow shown. The title text goes into the toolbar's own
 * TextView, and tapping the arrow does the same as the back button.
 */
package com.ixvevo.driver.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixvevo.driver.R;

public class AddVehicleDetailsActivity extends AppCompatActivity {
    TextView tvTitle;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle_details);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.add_vehicle_details));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
