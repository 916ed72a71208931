/*
 * Shows a full-screen, untitled splash image and then closes itself. onCreate builds the window
 * and image, then posts a STOPSPLASH message two seconds later to the handler, whose handleMessage
 * calls finish when that message arrives.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class Splash extends Activity 
{
	private static final String DEBUG_TAG = "Splash";	

	public static final String SPLASH_INTENT = "com.ixvinor.wallpaperwizardrii.action.SPLASH";
	
    private static final int STOPSPLASH = 0;

    // time in milliseconds
    private static final long splashTime = 2000L;
    
    private ImageView _splash = null;
    
    // handler for splash screen
    private Handler splashHandler = new Handler() 
    {
        public void handleMessage(Message msg) 
        {
            switch(msg.what) 
            {
                case STOPSPLASH:
                {
                    finish();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
   
    @Override
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);

        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.splash);

        _splash = (ImageView)findViewById(R.id.splashImgView);

        _splash.setImageResource(R.drawable.splash);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
           
        // Handler queue with delay for splash delay
        Message msg = new Message();
        msg.what = STOPSPLASH;
        // The handler is built with the activity on the main thread, so finish runs there after
        // the 2000 ms delay, and onCreate can return at once.
        splashHandler.sendMessageDelayed(msg, splashTime);
    }
}
