/*
 * Splash activity that shows two images about 2000 ms each, then starts MadDragon with a fade and
 * finishes itself. onCreate sets the first image and queues one delayed message. The handler then
 * shows the logo, queues the final step, and finally switches activity. Key presses are swallowed
 * throughout, and onDestroy clears any queued steps.
 */
package com.fentebex.maddragonmt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;

import cn.peltevan.game.maddragon.R;

public class StartImage extends Activity{
    
	ImageView backgroungImageview;

    private final int HANDLER_CHANGE_FIRST = 1;
    private final int HANDLER_CHANGE_SECOND = 2;
    private final int HANDLER_REMOVE = 3;
    
    /**
     * Created during activity construction on the main thread, so messages are handled there and
     * may touch the ImageView.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what)
            {
            case HANDLER_CHANGE_FIRST:
            	backgroungImageview.setBackgroundResource(R.drawable.stella);
        		mHandler.sendEmptyMessageDelayed(HANDLER_CHANGE_SECOND, 2000);
            	break;
            	
            case HANDLER_CHANGE_SECOND:
            	backgroungImageview.setBackgroundResource(R.drawable.default_logo);
        		mHandler.sendEmptyMessageDelayed(HANDLER_REMOVE, 2000);
            	break;
            	
            case HANDLER_REMOVE:
            	Intent intent = new Intent(StartImage.this, MadDragon.class);
        		StartImage.this.startActivity(intent);
        		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                StartImage.this.finish();
            	break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_layout);
        backgroungImageview = (ImageView)findViewById(R.id.bg);
        backgroungImageview.setBackgroundResource(R.drawable.stella);
        
        // The chain starts at the second step because stella is already set above. After 2000 ms
        // the logo appears, and 2000 ms later the game opens, about 4 s in all.
        mHandler.sendEmptyMessageDelayed(HANDLER_CHANGE_SECOND, 2000);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    
        // Returning true consumes every key, including Back, so the splash cannot be left early.
        return true;
    }

	@Override
    protected void onDestroy() {
		super.onDestroy();
		// Drops the queued steps, so a destroyed splash neither opens the game nor stays held.
		mHandler.removeCallbacksAndMessages(null);
		// Drops the view's reference to its background drawable.
		backgroungImageview.setBackgroundDrawable(null);
    }

}
