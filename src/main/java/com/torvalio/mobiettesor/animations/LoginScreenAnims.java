/*
 * Loads the animations for the Facebook, Twitter and no-login buttons once, in the constructor,
 * and returns the same Animation object from each getter on every call.
 */
package com.torvalio.mobiettesor.animations;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torvalio.mobiettesor.R;

public class LoginScreenAnims {
	
	private Activity activity; 
	
	private Animation twitterConnectAnim, facebookConnectAnim, noLoginConnectAnim;
	
	public LoginScreenAnims(Activity activity) {
		this.activity = activity;
		facebookConnectAnim = AnimationUtils.loadAnimation(activity, R.anim.facebook_connect_button);
		twitterConnectAnim = AnimationUtils.loadAnimation(activity, R.anim.twitter_connect_button);
		noLoginConnectAnim = AnimationUtils.loadAnimation(activity, R.anim.no_login_button);		
	}

	public Animation getTwitterConnectAnim() {
		return twitterConnectAnim;
	}

	public Animation getFacebookConnectAnim() {
		return facebookConnectAnim;
	}

	public Animation getNoLoginConnectAnim() {
		return noLoginConnectAnim;
	}

	
	
}
