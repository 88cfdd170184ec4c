/*
 * Unity player activity that reports each lifecycle step, new intent, activity result,
 * configuration change, back press, saved state and key press to the static NorvofenUnity facade,
 * passing the same arguments through. It keeps no state that these callbacks use, and
 * checkPermission is a standalone helper that asks the PackageManager about the given context's
 * package.
 */
package com.norvofen.union;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.firebase.MessagingUnityPlayerActivity;

/**
 * Forwards Android lifecycle and input callbacks to NorvofenUnity. The platform handler runs first in
 * every case except onDestroy and onKeyDown.
 */
public class GameMainActivity extends MessagingUnityPlayerActivity
{
		private String permissionsReadPhoneState[]={
			"android.permission.READ_PHONE_STATE"
		};
		
	    @Override protected void onCreate(Bundle bundle)
	    {
	        super.onCreate(bundle);
	    }
		
		/**
		 * Gives true only when the package manager reports the permission as granted to the
		 * context's own package; a denied permission and any exception, which is printed, both
		 * give false.
		 */
		protected boolean checkPermission(Context context, String permission) {
                        try {
                            PackageManager pm = context.getPackageManager();
                            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

	    @Override protected void onStart()
	    {
	        super.onStart();
			NorvofenUnity.start();
	    }
	    
	    @Override protected void onRestart()
	    {
	        super.onRestart();
			NorvofenUnity.restart();
	    }
	    
	    @Override protected void onResume()
	    {
	        super.onResume();
			// Only resume hands the activity itself to NorvofenUnity; the other callbacks pass
			// just their own arguments or nothing.
			NorvofenUnity.resume(this);
	    }
	    
	    @Override protected void onNewIntent(Intent intent) 
	    { 
			super.onNewIntent(intent);
			NorvofenUnity.newIntent(intent);
	    }
	    
	    @Override protected void onPause() 
	    { 
	    	super.onPause(); 
			NorvofenUnity.pause();
	    }
	    
	    @Override protected void onStop()
	    { 
	    	super.onStop(); 
	    	NorvofenUnity.stop();
	    }
	    
	    @Override protected void onDestroy ()
	    {
			// Forwarded before super.onDestroy, so NorvofenUnity is told while the activity has
			// not yet run its own destruction.
			NorvofenUnity.destroy();
	    	super.onDestroy();
	    }
	    
	    @Override public void finish()
	    {
		super.finish();
	    	// Here the order is reversed: NorvofenUnity hears of finish only after super.finish
	    	// has marked the activity as finishing.
	    	NorvofenUnity.finish();
	    }

        @Override 
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
        {
        	super.onActivityResult(requestCode, resultCode, data);
			NorvofenUnity.activityResult(requestCode,resultCode,data);
		}

        @Override
        public void onConfigurationChanged(Configuration newConfig){
            super.onConfigurationChanged(newConfig);
            NorvofenUnity.onConfigurationChanged(newConfig);
        }
        
        @Override
        public void onBackPressed(){
            super.onBackPressed();
            NorvofenUnity.onBackPressed();
        }
        
        @Override
        protected void onSaveInstanceState(Bundle outState){
            super.onSaveInstanceState(outState);
            // Called after super, so outState already holds the platform's saved state when
            // NorvofenUnity receives it.
            NorvofenUnity.onSaveInstanceState(outState);
        }
      	
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                 // Whatever NorvofenUnity does with the key, the platform's return value alone
                 // decides whether the event counts as handled.
                 NorvofenUnity.onKeyDown(keyCode,event);
                return super.onKeyDown(keyCode, event);
        }
}
