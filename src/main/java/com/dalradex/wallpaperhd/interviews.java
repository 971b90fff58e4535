/*
 * Shows a full-screen, centred white message taken from the launch intent. When a positive timeout
 * is passed, the screen closes itself after that time with RESULT_OK and an extra keyed by the
 * "payod" preference. On create it stores the "ekaaksha" value under "outright", and
 * recon.onResume accepts that marker as a reason to stay open.
 */
package com.dalradex.wallpaperhd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class interviews extends Activity {
	long timeoutMs;
	String message;
	String resultKey;
	Bundle extras;
	SharedPreferences prefs;
	CountDownTimer timer;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        // With no extras the timeout is 0, so no timer starts and the message stays until the user
        // leaves.
        if (extras == null) {
	        timeoutMs = 0;
	        message = "";
        } else {
	        timeoutMs = extras.getLong("inverter");
        	message = extras.getString("montgomery");
        }
    	prefs = this.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
        resultKey = prefs.getString("payod", "");
    	this.getSharedPreferences("bouncing", Context.MODE_PRIVATE).edit()
    		.putString("outright", prefs.getString("ekaaksha", "")).apply();
    	
        // requestWindowFeature must come before setContentView, or Android throws; the fullscreen
        // flags are set at the same early point.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout lay1 = new RelativeLayout(this);
        TextView tv = new TextView(this);
        RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        lay1.setLayoutParams(params11);
        tv.setText(message);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams paramsC = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsC.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        lay1.addView(tv, paramsC);
        
        setContentView(lay1);
        if (timeoutMs > 0) {
	        // The interval equals the total, so onTick does no useful work and only onFinish
	        // matters: a timeout of 3000 closes the screen after about 3 seconds.
	        timer = new CountDownTimer(timeoutMs, timeoutMs) {
	
			    public void onTick(long millisUntilFinished) {
			    }
	
			    public void onFinish() {
			    	Intent returnIntent = new Intent();
			    	// The extra is keyed by resultKey and holds an empty value, so it carries
			    	// nothing beyond its key.
			    	returnIntent.putExtra(resultKey, "");
			    	setResult(RESULT_OK, returnIntent);
					finish();
			    }
	        }.start();
        }
    }

    @Override
    protected void onDestroy() {
    	// A timer still running when the screen goes must not finish it later.
    	if (timer != null) {
    		timer.cancel();
    	}
    	super.onDestroy();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
}
