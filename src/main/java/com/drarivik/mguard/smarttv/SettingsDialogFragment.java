/*
 * A cancelable, untitled settings dialog with two tabs, virus and pro, each showing its own
 * preference panel. Clicking a tab shows its panel, hides the other and records the choice in
 * virusTabSelected. The focus listeners read that flag to recolour the icons and labels as D-pad
 * focus moves, so the selected tab keeps its highlight. When the dialog stops, it clears the
 * activity's settingDialogDisplayed flag, starts or stops AccelerateService according to the saved
 * isTimingAccelerate preference, and has FileWatchManager reload its preferences.
 */
package com.drarivik.mguard.smarttv;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.mguardkktv.R;
import com.ixvatra.security.watcher.FileWatchManager;

public class SettingsDialogFragment extends DialogFragment implements OnClickListener {

	private View fragmentView ;
	private View virusPrefs ;
	private View proPrefs ;
	/**
	 * Set by newInstance and again on each attach, so onStop and onDestroyView reach the live
	 * MainActivity.
	 */
	private MainActivity mTopActivity;
	ImageView virusA , proA ;
	TextView virusB , proB ;
	/**
	 * True while the virus panel is the visible one; it starts true, so the virus tab is selected
	 * when the dialog opens.
	 */
	boolean virusTabSelected = true ;
	
	/**
	 * ARGB colours: textColorFocus marks a focused tab that is not selected, textColorSelect marks
	 * the selected tab, and textColorNomal marks the rest.
	 */
	final int textColorFocus = 0xff0a0a0a ;
	final int textColorSelect = 0xffff781e ;
	final int textColorNomal = 0xff9e9e9e ;
	
	public SettingsDialogFragment(){
		super() ;
	}	

	public static SettingsDialogFragment newInstance(String settings, Context context) {
            SettingsDialogFragment fragment = new SettingsDialogFragment();
        	// The cast throws ClassCastException unless the context is a MainActivity.
        	fragment.mTopActivity = (MainActivity)context ;
            Bundle args = new Bundle();
            args.putString("settings", settings);
            fragment.setArguments(args);
            return fragment;	
    }	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mTopActivity = (MainActivity)activity ;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		// A theme argument of 0 keeps the default dialog theme while removing the title.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.aaa_settings, container, false);
		virusPrefs = fragmentView.findViewById(R.id.virus_prefs);
		proPrefs = fragmentView.findViewById(R.id.pro_prefs);
		
		virusA = (ImageView)fragmentView.findViewById(R.id.virus_a);
		virusB = (TextView)fragmentView.findViewById(R.id.virus_b);
		proA = (ImageView)fragmentView.findViewById(R.id.pro_a);
		proB = (TextView)fragmentView.findViewById(R.id.pro_b);
		
		View tab = fragmentView.findViewById(R.id.virus_tab);
		tab.setClickable(true);
		tab.setOnClickListener(this);
		// Only when the pro tab is selected does focus on the virus tab change anything visible:
		// its label takes the focus colour and its icon stays unselected. In every other case the
		// colours just mirror the selected tab.
		tab.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(virusTabSelected){
						virusA.setImageResource(R.drawable.set_popmenu_icon_s1) ;
						virusB.setTextColor(textColorSelect) ;
						proA.setImageResource(R.drawable.set_popmenu_icon_uns1) ;
						proB.setTextColor(textColorNomal) ;
					}else{
						virusA.setImageResource(R.drawable.set_popmenu_icon_uns1) ;
						virusB.setTextColor(textColorFocus) ;
						proA.setImageResource(R.drawable.set_popmenu_icon_s1) ;
						proB.setTextColor(textColorSelect) ;
					}
				}else{
					if(virusTabSelected){
						virusA.setImageResource(R.drawable.set_popmenu_icon_s1) ;
						virusB.setTextColor(textColorSelect) ;
						proA.setImageResource(R.drawable.set_popmenu_icon_uns1) ;
						proB.setTextColor(textColorNomal) ;
					}else{
						virusA.setImageResource(R.drawable.set_popmenu_icon_uns1) ;
						virusB.setTextColor(textColorNomal) ;
						proA.setImageResource(R.drawable.set_popmenu_icon_s1) ;
						proB.setTextColor(textColorSelect) ;
					}					
				}
			}
		});
		
		tab = fragmentView.findViewById(R.id.pro_tab);
		tab.setClickable(true);
		tab.setOnClickListener(this);
		// Mirrors the virus-tab listener: focus shows on the pro label only while the virus tab is
		// selected, and losing focus restores the selected-tab colours.
		tab.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(virusTabSelected){
						proA.setImageResource(R.drawable.set_popmenu_icon_uns1) ;
						proB.setTextColor(textColorFocus) ;
						virusA.setImageResource(R.drawable.set_popmenu_icon_s1) ;
						virusB.setTextColor(textColorSelect) ;					
					}else{
						proA.setImageResource(R.drawable.set_popmenu_icon_s1) ;
						proB.setTextColor(textColorSelect) ;
						virusA.setImageResource(R.drawable.set_popmenu_icon_uns1) ;
						virusB.setTextColor(textColorNomal) ;						
					}
				}else{
					if(virusTabSelected){
						virusA.setImageResource(R.drawable.set_popmenu_icon_s1) ;
						virusB.setTextColor(textColorSelect) ;
						proA.setImageResource(R.drawable.set_popmenu_icon_uns1) ;
						proB.setTextColor(textColorNomal) ;
					}else{
						virusA.setImageResource(R.drawable.set_popmenu_icon_uns1) ;
						virusB.setTextColor(textColorNomal) ;
						proA.setImageResource(R.drawable.set_popmenu_icon_s1) ;
						proB.setTextColor(textColorSelect) ;
					}					
				}
			}
		});
		
		return fragmentView ;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}	
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.virus_tab){
			// The GONE check makes a click on the tab that is already showing do nothing.
			if(view != null && virusPrefs.getVisibility() == View.GONE){
				virusTabSelected = true ;
				virusPrefs.setVisibility(View.VISIBLE) ;
				proPrefs.setVisibility(View.GONE) ;
				virusA.setImageResource(R.drawable.set_popmenu_icon_s1) ;
				virusB.setTextColor(textColorSelect) ;
				proA.setImageResource(R.drawable.set_popmenu_icon_uns1) ;
				proB.setTextColor(textColorNomal) ;
			}
		}
		if(view.getId() == R.id.pro_tab){
			// Switching to the pro panel clears virusTabSelected, which the focus listeners use to
			// pick colours.
			if(view != null && proPrefs.getVisibility() == View.GONE){
				virusTabSelected = false ;
				virusPrefs.setVisibility(View.GONE) ;
				proPrefs.setVisibility(View.VISIBLE) ;
				virusA.setImageResource(R.drawable.set_popmenu_icon_uns1) ;
				virusB.setTextColor(textColorNomal) ;
				proA.setImageResource(R.drawable.set_popmenu_icon_s1) ;
				proB.setTextColor(textColorSelect) ;
			}
		}
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The flag is also cleared in onDestroyView, so either lifecycle path leaves it false.
		mTopActivity.settingDialogDisplayed = false ;
		SharedPreferences settings = mTopActivity.getSharedPreferences("com.drarivik.mguard_preferences",
				Context.MODE_PRIVATE);
		// A missing key reads as false, so the service is stopped unless the preference was saved
		// as true.
		boolean isTimingAccelerate = settings.getBoolean("isTimingAccelerate", false);

		if (isTimingAccelerate) {
			mTopActivity.startService(new Intent(mTopActivity, AccelerateService.class));
		} else {
			mTopActivity.stopService(new Intent(mTopActivity, AccelerateService.class));
		}
		
		// 病毒监控
		FileWatchManager.getInstance().loadPreferences();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mTopActivity.settingDialogDisplayed = false ;
	}
}
