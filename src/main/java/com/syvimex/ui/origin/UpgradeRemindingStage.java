/*
 * Inflates the upgrade-reminder screen and connects its return button to goBack. goBack asks the
 * hosting OriginalLoginActivity to switch stage with a null target and false.
 */
package com.syvimex.ui.origin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvimex.R;

public class UpgradeRemindingStage extends Stage  {
	
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		View v = inflater.inflate(R.layout.syvimex_fragment_upgrade_reminding, null);
		
		v.findViewById(R.id.upgrade_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
		
		v.findViewById(R.id.upgrade_reminding_return).setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick (View v){
				
				goBack();
			}
		});
		
		return v;
	}
	
	/**
	 * Back does not call super.goBack(); it only asks the activity to switch away.
	 */
	@Override
	protected final void goBack() {
		
		((OriginalLoginActivity) getActivity()).switchStage(null, false);
	}

	@Override
	public final Stage getPreviousStage() {
		// Returns no previous stage, so back navigation relies only on goBack.
		return null;
	}
}
