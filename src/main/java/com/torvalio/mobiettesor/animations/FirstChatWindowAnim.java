/*
 * Loads seven chat screen view animations from resources once, in the constructor, and hands them
 * out through getters. Each getter returns the same Animation object on every call, so callers
 * starting it again reuse and restart that one instance.
 */
package com.torvalio.mobiettesor.animations;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torvalio.mobiettesor.R;

public class FirstChatWindowAnim {

	private Activity activity;
	private Animation userInputRaise, chatListDissappear, topBarDissappear,
			actionbarFall, userInputRaiseBack, topBarDissappearBack, chatDissappearBack,
			actionbarFallBack;
	
	/**
	 * The activity serves only as the context for AnimationUtils; a missing animation resource
	 * makes construction fail.
	 */
	public FirstChatWindowAnim(Activity activity) {
		this.activity = activity;
		userInputRaise = AnimationUtils.loadAnimation(activity, R.anim.userinput_raise);
		chatListDissappear = AnimationUtils.loadAnimation(activity, R.anim.chat_bubbles_dissappear);
		topBarDissappear = AnimationUtils.loadAnimation(activity, R.anim.chat_topbar_close);
		actionbarFall = AnimationUtils.loadAnimation(activity, R.anim.chat_screen_actionbar);
		userInputRaiseBack = AnimationUtils.loadAnimation(activity, R.anim.userinput_raise_back);
		topBarDissappearBack = AnimationUtils.loadAnimation(activity, R.anim.chat_topbar_close_back);		
		chatDissappearBack = AnimationUtils.loadAnimation(activity, R.anim.chat_bubbles_dissappear_back);
	}
	
	public Animation getUserInputRaise() {
		return userInputRaise;
	}
	
	public Animation getChatListDissappear() {
		return chatListDissappear;
	}
	
	public Animation getTopBarDissappear() {
		return topBarDissappear;
	}
	
	public Animation getActionbarFall() {
		return actionbarFall;
	}
	
	public Animation getUserInputRaiseBack() {
		return userInputRaiseBack;
	}
	
	public Animation getChatDissappearBack() {
		return chatDissappearBack;
	}
	
	public Animation getTopBarDissappearBack() {
		return topBarDissappearBack;
	}
	
}
