/*
 * Sets up the document-upload screen: a toolbar with its own title view and back navigation, and
 * the driving-licence views bound to fields.
 */
package com.ixvevo.driver.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvevo.driver.R;

public class UploadDocumentsActivity extends AppCompatActivity {

    TextView tvDrivingLicence, tvTitle;
    ImageView ivDrivingLicence;
    View lineDrivingLicence;
    LinearLayout llDivingLicence, llDivingLicenceMain;
    Button btnSelectDrivingLicence, btnSubmitDocs;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_documents);
        btnSubmitDocs = (Button) findViewById(R.id.btnSubmitDocs);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, hence the check; the default title is hidden so
        // that only the custom tvTitle inside the toolbar is shown.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        tvTitle = (TextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.upload_documents));

        // The toolbar's navigation icon acts like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvDrivingLicence = (TextView) findViewById(R.id.tvDrivingLicence);
        ivDrivingLicence = (ImageView) findViewById(R.id.ivDrivingLicence);
        lineDrivingLicence = findViewById(R.id.lineDrivingLicence);
        llDivingLicence = (LinearLayout) findViewById(R.id.llDivingLicence);
        llDivingLicenceMain = (LinearLayout) findViewById(R.id.llDivingLicenceMain);
        btnSelectDrivingLicence = (Button) findViewById(R.id.btnSelectDrivingLicence);

        // Setting any click listener makes the container clickable, so taps on it are consumed
        // here and do not reach the views beneath it.
        llDivingLicenceMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Intentionally does nothing.
            }
        });
    }
}
