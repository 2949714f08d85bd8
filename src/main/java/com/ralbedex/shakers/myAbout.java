/*
 * Shows the about layout as a dialog-style screen with no title bar and its own enter and exit
 * animations. The close and other click handlers both end it through the overridden finish; other
 * first tries to open a store search. When the screen is destroyed it sets shakers.no_anim back to
 * false.
 */
package com.ralbedex.shakers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

//-----------------------------------------------------------
public class myAbout extends Activity
{
	//----------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    	// Setting the window animation style here makes the enter and exit transitions follow
    	// R.style.DialogAnimation.
    	this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
  
        // Android requires window features to be requested before setContentView; otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.about);

    } // onCreate
    
    //----------------------------------------------------------------------------------------------------------------------------------------
   	public void onDestroy()
   	{
   		super.onDestroy();

    	shakers.no_anim = false;
   	}
   	
    //----------------------------------------------------------------------------------------------------------------------------------
  	public void finish ()
       {
           super.finish();
           // On API levels above JELLY_BEAN_MR2, this replaces the closing transition: sv_none for
           // the screen coming back and sv_dialog_exit for this one.
           if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) overridePendingTransition(R.anim.sv_none, R.anim.sv_dialog_exit);
       }

    //----------------------------------------------------------------------------------------------------------------------------------
   	public void close (View view){
    	// Takes a View so its signature suits an XML onClick handler.
    	finish();
    }

   	//----------------------------------------------------------------------------------------------------------------------------------
   	public void other (View view) {
   		// activate Android Market, publisher productions

   		try {
   		    // Any failure, such as no app handling market: URIs, is caught and printed. The screen
   		    // closes either way.
   		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Developer\"")));
   		}
   		catch (Exception e) {
   		    e.printStackTrace();
   		}
   		finish();
   	}

} // myAbout

//**********************************************************
