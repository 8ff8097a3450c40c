/*
 * Shows a searching indicator and, after SEARCH_TIME, checks MyApplication.camSearchList, which
 * this code only reads. If the list is empty, the indicator gives way to a tip and a refresh
 * button; otherwise it opens CamAddSearchedActivity and finishes. The handler drives both states
 * on the main thread, and refresh shows the indicator again and schedules another check after the
 * same delay.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
public class CamSearchingActivity extends Activity {
    Button refresh;
    TextView tipTx;
    RelativeLayout dialogLayout;
    /**
     * Handler message codes; SEARCH_TIME is the wait in milliseconds before the list is checked.
     */
    public final int REFRESH = 0;
	public final int REFRESH_OVER=1;
    public final int SEARCH_TIME = 2000;
    /**
     * The handler is created on the main thread, so these view updates run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                	dialogLayout.setVisibility(View.VISIBLE);
                	tipTx.setVisibility(View.GONE);
                	refresh.setVisibility(View.GONE);
                    break;
                case REFRESH_OVER:
                	if(MyApplication.camSearchList.size()==0){
                		dialogLayout.setVisibility(View.GONE);
                		tipTx.setVisibility(View.VISIBLE);
                		refresh.setVisibility(View.VISIBLE);
                	}
                	else{
                		 Intent i=new Intent(CamSearchingActivity.this, CamAddSearchedActivity.class);
                		 startActivity(i);
                		 overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                		 // Finishing here means back from the results does not return to this
                		 // screen.
                		 finish();
                	}
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching);
        refresh = (Button) findViewById(R.id.btn_refresh);
        tipTx= (TextView) findViewById(R.id.no_searched_content_tip);
        tipTx.setVisibility(View.GONE);
        refresh.setVisibility(View.GONE);
        dialogLayout= (RelativeLayout) findViewById(R.id.dialog_layout);
        handler.sendEmptyMessageDelayed(REFRESH_OVER,SEARCH_TIME);
    }
    
    
    /**
     * Dispatches by view id: back closes the screen, and refresh restarts the indicator and the
     * delayed check.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_title_back:
                finish();
                break;
            case R.id.btn_refresh:
                handler.sendEmptyMessage(REFRESH);
                handler.sendEmptyMessageDelayed(REFRESH_OVER,SEARCH_TIME);
                break;
        }
    }

}
