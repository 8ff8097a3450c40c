/*
 * Menu of ways to add a camera: QR scan, network search, manual entry, or one of three guided
 * setups. Each button id maps to an Intent, and a manual add is flagged with "munual_add" set to
 * true. An unknown id closes the screen instead. The slide transition is applied in both cases.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solbevex.utils.ConstantValue;

@SuppressLint("NewApi")
public class CamAddWaysActivity extends Activity {

    MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addways);

        app = (MyApplication) getApplication();
        app.addActivity(this);
    }

    public void onClick(View v) {
        Intent i = null;

        switch (v.getId()) {

        case R.id.btn_quick_scan:
            i = new Intent(this, QrcodeReaderActivity.class);
            break;
        case R.id.btn_quick_search:
            i = new Intent(this, CamSearchingActivity.class);
            break;
        case R.id.btn_quick_manual:
            i = new Intent(this, CamAddSaveActivity.class);
            i.putExtra("munual_add", true);
            break;

        // The guide value selects the flow in CamAddGuideStep1.
        case R.id.btn_guide_lan:
            i = new Intent(this, CamAddGuideStep1.class);
            i.putExtra("guide", ConstantValue.GUIDE_LINE);
            break;
        case R.id.btn_guide_wps:
            i = new Intent(this, CamAddGuideStep1.class);
            i.putExtra("guide", ConstantValue.GUIDE_WPS);
            break;
        case R.id.btn_guide_ap:
            i = new Intent(this, CamAddGuideStep1.class);
            i.putExtra("guide", ConstantValue.GUIDE_AP);
            break;

        default:
            break;
        }

        // Only the default case leaves i null, so a click from any unmatched view finishes this
        // screen.
        if (i == null) {
            finish();
        } else {
            startActivity(i);
        }

        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

}
