/*
 * Effect picker with five radio buttons and two strip layouts whose backgrounds draw lines to the
 * chosen effect. onStart reads shakers.effect to check a button and draw the lines. compute2 reads
 * the tapped view's tag as the new effect, saves it under "set_effect" and redraws the lines.
 * select only closes the screen, and onDestroy sets shakers.no_anim back to false. Effect values
 * are expected in the range 1 to 5.
 */
package com.ralbedex.shakers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;

//-----------------------------------------------------------
public class myEffects extends Activity
{
	
	/**
	 * wireB and wireC are always switched as a pair, so each effect shows one matching line image
	 * in each strip.
	 */
	private LinearLayout wireB;
	private LinearLayout wireC;
	/**
	 * Indexed by effect minus one, not in id order: effect 1 is E13, 2 is E11, 3 is E15, 4 is E12
	 * and 5 is E14.
	 */
	private RadioButton[] Buttons2 = new RadioButton[5];
	
	//----------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    	// Gives this screen its own animation style; the title bar must be dropped before
    	// setContentView.
    	this.getWindow().getAttributes().windowAnimations = R.style.EffectsAnimation;
  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.effects);

        this.wireB = (LinearLayout) findViewById(R.id.linearLayout2);
        this.wireC = (LinearLayout) findViewById(R.id.linearLayout3);
        
        this.Buttons2[0] = (RadioButton) findViewById(R.id.RadioButtonE13);
        this.Buttons2[1] = (RadioButton) findViewById(R.id.RadioButtonE11);
        this.Buttons2[2] = (RadioButton) findViewById(R.id.RadioButtonE15);
        this.Buttons2[3] = (RadioButton) findViewById(R.id.RadioButtonE12);
        this.Buttons2[4] = (RadioButton) findViewById(R.id.RadioButtonE14);

    } 
    
    //----------------------------------------------------------------------------------------------------------------------------------------
   	public void onDestroy()
   	{
   		super.onDestroy();

    	// Resets the static flag in shakers each time this screen is destroyed.
    	shakers.no_anim = false;
   	}
   	
    //----------------------------------------------------------------------------------------------------------------------------------
   	public void finish ()
    {
        super.finish();
        // Uses the effects-specific exit animation on API levels above JELLY_BEAN_MR2.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) overridePendingTransition(R.anim.sv_none, R.anim.sv_dialog_exit_fx);
    }
    
    //----------------------------------------------------------------------------------------------------------------------------------
   	public void select(View view) {
   		// Leaving is separate from choosing: compute2 does not close the screen.
   		finish();
   	}

   	//----------------------------------------------------------------------------------------------------------------------------------
    public void onStart ()
    {
        super.onStart();
        // shakers.effect must be 1 to 5. For example, 0 would index -1 and throw.
        Buttons2[shakers.effect - 1].setChecked(true);
        
        // draw effect lines on effect change
        if (shakers.effect == 1) {
            // For each effect, the last digit of its radio button id (k) picks wire_b_2_k and
            // wire_c_k_1. For example, effect 3 uses E15, so it gets b_2_5 and c_5_1. This mapping
            // is repeated in compute2, so the two must be changed together.
            wireB.setBackgroundResource (R.drawable.effect_wire_b_2_3);
            wireC.setBackgroundResource (R.drawable.effect_wire_c_3_1);
        }
        
        if (shakers.effect == 2) {
            wireB.setBackgroundResource (R.drawable.effect_wire_b_2_1);
            wireC.setBackgroundResource (R.drawable.effect_wire_c_1_1);
        }

        if (shakers.effect == 3) {
            wireB.setBackgroundResource (R.drawable.effect_wire_b_2_5);
            wireC.setBackgroundResource (R.drawable.effect_wire_c_5_1);
        }
           
        if (shakers.effect == 4) {
            wireB.setBackgroundResource (R.drawable.effect_wire_b_2_2);
            wireC.setBackgroundResource (R.drawable.effect_wire_c_2_1);
        }
           
        if (shakers.effect == 5) {
            wireB.setBackgroundResource (R.drawable.effect_wire_b_2_4);
            wireC.setBackgroundResource (R.drawable.effect_wire_c_4_1);
        }
        
	}

   	//----------------------------------------------------------------------------------------------------------------------------------
   	public void compute2(View view)
   	{

   		// Integer.decode also accepts hex and leading-zero octal. A tag of "4" gives effect 4, a
   		// non-numeric tag throws NumberFormatException, and a view with no tag fails on toString.
   		shakers.effect = Integer.decode(view.getTag().toString());
   		
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = mPreferences.edit();	
		// Saved as a string, for example "4", and written synchronously by commit. The reset in
		// Settings clears it.
		editor.putString("set_effect", "" + shakers.effect);
		editor.commit();

        // draw effect lines on effect change
        if (shakers.effect == 1) {
            // Same drawing as in onStart, so the lines follow the new choice while the screen
            // stays open.
            wireB.setBackgroundResource (R.drawable.effect_wire_b_2_3);
            wireC.setBackgroundResource (R.drawable.effect_wire_c_3_1);
        }
        
        if (shakers.effect == 2) {
            wireB.setBackgroundResource (R.drawable.effect_wire_b_2_1);
            wireC.setBackgroundResource (R.drawable.effect_wire_c_1_1);
        }
           
        if (shakers.effect == 3) {
            wireB.setBackgroundResource (R.drawable.effect_wire_b_2_5);
            wireC.setBackgroundResource (R.drawable.effect_wire_c_5_1);
        }
           
        if (shakers.effect == 4) {
            wireB.setBackgroundResource (R.drawable.effect_wire_b_2_2);
            wireC.setBackgroundResource (R.drawable.effect_wire_c_2_1);
        }
           
        if (shakers.effect == 5) {
            wireB.setBackgroundResource (R.drawable.effect_wire_b_2_4);
            wireC.setBackgroundResource (R.drawable.effect_wire_c_4_1);
        }
   		
   	
   	}
  	
} // myEffects

//**********************************************************
