/*
 * Lets a licence code be entered, prefilled with the stored one; confirming saves a non-empty
 * trimmed code through OrderManager and opens MainActivity.
 */
package com.zalnera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnera.R;
import com.zalnera.preference.OrderManager;

public class TestActivity extends Activity {
    EditText etLicence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        etLicence = findViewById(R.id.etLicence);
        etLicence.setText(OrderManager.getLicence());

    }


    public void onConfirm(View view) {
        String licence = etLicence.getText().toString().trim();
        // Input of only whitespace trims to empty and is refused.
        if (TextUtils.isEmpty(licence)) {
            Toast.makeText(this, "Please input the licence code and confirm", Toast.LENGTH_SHORT).show();
            return;
        }

        OrderManager.setLicence(licence);
        startActivity(new Intent(TestActivity.this, MainActivity.class));
        // Finishing removes this screen, so going back from MainActivity does not return here.
        finish();
    }
}
