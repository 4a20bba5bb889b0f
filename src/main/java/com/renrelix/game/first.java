/*
 * Android activity that hosts the game. onCreate sets up a full-screen shared AbsoluteLayout and
 * publishes this activity, system services and decoded button bitmaps through GameContext statics.
 * It then sets MIDP-style system properties and creates the platform bridge once. onResume and
 * onPause forward to the bridge's onStart and onStop. Back opens a yes/no dialog whose first
 * button sets GameContext.exiting and finishes the activity, and onDestroy then ends the process.
 * The sensor, touch, focus and view-click callbacks only log.
 */
package com.renrelix.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import app.core.GameContext;
import app.core.PlatformBridge;
import app.ui.ScreenEvent;
import com.vendor.sdk.core.AppHelper;
import com.renrelix.textlayout.screens.GameScreen;

public class first extends Activity implements DialogInterface.OnClickListener,SensorEventListener,View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {
	public static PlatformBridge bridge = null;
	public void initBridge()
	 {
		// The bridge is static, so it outlives the activity and is created only on the first
		// launch.
		if(bridge==null)
		{
			bridge = new GameScreen();
			GameContext.platform = bridge;
		}
	 }
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		 Log.e("MIDlet ", "haha 245425 " );
	}
	
	public void onClick(DialogInterface dialog ,int which){
		
		//通过which可以判断点击的是哪个按钮，再执行相应的代码
		if(which==DialogInterface.BUTTON1)
		{
			GameContext.exiting = true;
			GameContext.activity.finish();
		}
	}
	
	public void onClick(View view) {
			System.out.println("haha youmi 4");			
		}
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置全屏窗口标志
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        
        // The layout is created once and reused each time the activity is created again.
        if(GameContext.layout==null){
             GameContext.layout = new AbsoluteLayout(this);  
        }
        AbsoluteLayout.LayoutParams p = new AbsoluteLayout.LayoutParams(  
        		AbsoluteLayout.LayoutParams.FILL_PARENT, AbsoluteLayout.LayoutParams.FILL_PARENT,0,0);  
        setContentView( GameContext.layout, p);

        GameContext.activity = this;

        
        // The bridge is created only at the end of onCreate, so this block runs only when an
        // earlier instance already made one. It re-sets the screen that ScreenEvent reports as
        // current so it attaches to this instance.
        if(bridge!=null)
		{
			ScreenEvent screenEvent = ScreenEvent.of(bridge);
			screenEvent.setCurrent(screenEvent.getCurrent());
		}
        
        GameContext.appHelper = new AppHelper(this,  Color.GRAY,   Color.WHITE, 100) ;
        GameContext.pageIndex=30;
        GameContext.appHelper.show();
        GameContext.audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        GameContext.packageManager = getPackageManager();
        GameContext.assets = getAssets();
        
        GameContext.tileFrames[0] = BitmapFactory.decodeResource(getResources(), R.drawable.t1);
        GameContext.tileFrames[1] = BitmapFactory.decodeResource(getResources(), R.drawable.t2);
        GameContext.tileFrames[2] = BitmapFactory.decodeResource(getResources(), R.drawable.t3);
 
        GameContext.padImage = BitmapFactory.decodeResource(getResources(), R.drawable.d_c);
        GameContext.padUpImage = BitmapFactory.decodeResource(getResources(), R.drawable.d_u);
        GameContext.padDownImage = BitmapFactory.decodeResource(getResources(), R.drawable.d_d);
        GameContext.padLeftImage = BitmapFactory.decodeResource(getResources(), R.drawable.d_l);
        GameContext.padRightImage = BitmapFactory.decodeResource(getResources(), R.drawable.d_r);
        
        
        GameContext.centerKeyImage = BitmapFactory.decodeResource(getResources(), R.drawable.rb_u);
        GameContext.centerKeyPressedImage  = BitmapFactory.decodeResource(getResources(), R.drawable.rb_d);
        GameContext.keyImage  = BitmapFactory.decodeResource(getResources(), R.drawable.sb_u);
        GameContext.keyPressedImage  = BitmapFactory.decodeResource(getResources(), R.drawable.sb_d);     
        
        // These are the standard MIDP property names, set here for code that reads them through
        // System.getProperty.
        System.setProperty("microedition.profiles", "MIDP2.0");
	    System.setProperty("microedition.configuration", "CLDC1.1");
	    System.setProperty("microedition.locale", "en_US");
	    System.setProperty("microedition.encoding", "ISO-8859-1");
	    
	    
	    
	    initBridge();
    
	    

    }
    
	public void onDestroy() {
		  // Once the exit dialog has been confirmed the whole process ends. Otherwise the content
		  // switches to R.layout.main, so the shared layout is no longer this instance's content.
		  if(GameContext.exiting)
	        {
			  System.exit(0);
	        }
	        else
	        {
	        	setContentView(R.layout.main);	        		        		        		        		        		        	
	        }
		
         
         super.onDestroy();      
    }
	
	public void onFocusChange(View v, boolean hasFocus) {
		System.out.println("haha youmi 5 " + hasFocus);			
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
	   if (keyCode == KeyEvent.KEYCODE_BACK)
	   {
				AlertDialog s = new AlertDialog.Builder(this).create();
				s.setTitle ("注意");
				s.setMessage ("真的要退出吗？");
				s.setButton (DialogInterface.BUTTON1,"是",this);  			
				s.setButton (DialogInterface.BUTTON2,"否",this);  
				s.show ();  
	   // Returning true consumes Back, so the activity does not close until the dialog's first
	   // button is chosen.
	   result = true;
	   }
	   else
	   {
	       result = super.onKeyDown(keyCode, event);
	   }
	   return result;
	}
	
	 public void onPause() 
     {
           super.onPause();

           // Relies on onCreate having already run initBridge; otherwise bridge would be null
           // here.
           bridge.onStop();
     }
	
	 public void onRestart() {
         super.onRestart();
    }
	
	 public void onResume() {
         super.onResume();
         bridge.onStart();
         resumed = true;
    }
	
	static boolean resumed = false; 
	
	public void onSensorChanged(SensorEvent event) {
		 Log.e("MIDlet ", "haha 238656 " );
	}
	
	public void onStart() {
         super.onStart();
   }
	
	public void onStop() {
        super.onStop();
   }

	public boolean onTouch(View v, MotionEvent event) {
		System.out.println("haha youmi 3");		
		return false;
	}
}
