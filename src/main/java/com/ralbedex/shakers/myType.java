/*
 * Instrument picker with ten radio buttons. onStart unchecks them all and checks the one matching
 * shakers.instrument. compute reads the tapped view's tag as the new instrument, saves it under
 * "set_instrument", checks its button, sets the matching picture on shakers.shaker and closes the
 * screen. Values outside 1 to 10 match no case, so nothing is checked; in compute the value is
 * still saved but the picture stays and the screen stays open.
 */
package com.ralbedex.shakers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

public class myType extends Activity {

/**
 * Has eleven slots with index 0 never filled, so the index equals the instrument number 1 to 10.
 */
private RadioButton[] Buttons  = new RadioButton[11];

//----------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

    	// Uses its own animation style; the title bar must be requested off before setContentView.
    	this.getWindow().getAttributes().windowAnimations = R.style.InstrumentsAnimation;
  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.instruments);
        
        this.Buttons[1] = (RadioButton) findViewById(R.id.RadioButtonI01);
        this.Buttons[2] = (RadioButton) findViewById(R.id.RadioButtonI02);
        this.Buttons[3] = (RadioButton) findViewById(R.id.RadioButtonI03);
        this.Buttons[4] = (RadioButton) findViewById(R.id.RadioButtonI04);
        this.Buttons[5] = (RadioButton) findViewById(R.id.RadioButtonI05);
        this.Buttons[6] = (RadioButton) findViewById(R.id.RadioButtonI06);
        this.Buttons[7] = (RadioButton) findViewById(R.id.RadioButtonI07);
        this.Buttons[8] = (RadioButton) findViewById(R.id.RadioButtonI08);
        this.Buttons[9] = (RadioButton) findViewById(R.id.RadioButtonI09);
        this.Buttons[10] = (RadioButton) findViewById(R.id.RadioButtonI10);
    } 

  	//----------------------------------------------------------------------------------------------------------------------------------------
   	public void onDestroy ()
   	{

   		super.onDestroy();

    	// Clears the static flag in shakers whenever this screen is destroyed.
    	shakers.no_anim = false;
   	}

    //----------------------------------------------------------------------------------------------------------------------------------
   	public void finish ()
    {
        super.finish();
        // Closes with the instruments exit animation on API levels above JELLY_BEAN_MR2.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) overridePendingTransition(R.anim.sv_none, R.anim.sv_dialog_exit_ins);

    }

    //----------------------------------------------------------------------------------------------------------------------------------
   	public void select(View view) {
   	    // Closes without changing the instrument.
   	    finish();
   	}

    //----------------------------------------------------------------------------------------------------------------------------------
    public void onStart()
    {
        super.onStart();

        // Unchecks every button first so no earlier choice stays shown.
        for (int i=1; i < 11; i++) {
            Buttons[i].setChecked(false);
        }

        // 1..10
        switch (shakers.instrument) {
            // Works like Buttons[instrument] but stays silent instead of throwing for values
            // outside 1 to 10.
            case 1:
                Buttons[1].setChecked(true);
                break;
            case 2:
                Buttons[2].setChecked(true);
                break;
            case 3:
                Buttons[3].setChecked(true);
                break;
            case 4:
                Buttons[4].setChecked(true);
                break;
            case 5:
                Buttons[5].setChecked(true);
                break;
            case 6:
                Buttons[6].setChecked(true);
                break;
            case 7:
                Buttons[7].setChecked(true);
                break;
            case 8:
                Buttons[8].setChecked(true);
                break;
            case 9:
                Buttons[9].setChecked(true);
                break;
            case 10:
                Buttons[10].setChecked(true);
                break;
        }
    }
    
   	//----------------------------------------------------------------------------------------------------------------------------------
   	public void compute(View view)
   	{

   		// Tags are parsed with Integer.decode. For example, "8" gives instrument 8, and a
   		// non-numeric tag throws NumberFormatException before anything is saved.
   		shakers.instrument = Integer.decode(view.getTag().toString()); 

   		// Clears the checks before the new one is set below.
   		for (int i=1; i < 11; i++){
   			Buttons[i].setChecked(false);
   		}
   		
   		// store last instrument used
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = mPreferences.edit();	
		// Stored as text, for example "8". commit writes it before the screen closes.
		editor.putString("set_instrument", "" + shakers.instrument);
		editor.commit();	
   	
		// 1..10
		switch (shakers.instrument) {
		// Each case checks its button, sets shakers.shaker to that instrument's drawable and
		// closes. For example, 8 gives Buttons[8] and cowbell_. If the value matches no case, the
		// screen stays open.
		case 1:
			Buttons[1].setChecked(true);
			shakers.shaker.setBackgroundResource(R.drawable.maracas_);
			finish();
			break;
		case 2:
			Buttons[2].setChecked(true);
			shakers.shaker.setBackgroundResource(R.drawable.castanets_);
			finish();
			break;
		case 3:
			Buttons[3].setChecked(true);
			shakers.shaker.setBackgroundResource(R.drawable.claves_);
			finish();
			break;
		case 4:
			Buttons[4].setChecked(true);
			shakers.shaker.setBackgroundResource(R.drawable.eggs_);
			finish();
			break;
		case 5:
			Buttons[5].setChecked(true);
			shakers.shaker.setBackgroundResource(R.drawable.woodblock_);
			finish();
			break;
		case 6:
			Buttons[6].setChecked(true);
			shakers.shaker.setBackgroundResource(R.drawable.guiro_);
			finish();
			break;
		case 7:
			Buttons[7].setChecked(true);
			shakers.shaker.setBackgroundResource(R.drawable.tambourine_);
			finish();
			break;
		case 8:
			Buttons[8].setChecked(true);
			shakers.shaker.setBackgroundResource(R.drawable.cowbell_);
			finish();
			break;
		case 9:
			Buttons[9].setChecked(true);
			shakers.shaker.setBackgroundResource(R.drawable.bell_);
			finish();
			break;
		case 10:
			Buttons[10].setChecked(true);
			shakers.shaker.setBackgroundResource(R.drawable.mic_);
			finish();
			break;
		}
   
   	}
  	
} // myType

//**********************************************************

//-----------------------------------------------------------
