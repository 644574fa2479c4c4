/*
 * Loads R.anim.shake through the Context kept at construction and starts it on the given view,
 * building a new Animation on every shake call.
 */
package org.dalletra.sipphone.tang.set;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.dalletra.sipphone.R;

/**
 * 备注：动画过程管理类
 */
public class AnimationManager {
	Context context;

	public AnimationManager(Context c) {
		this.context = c;
	}

	/**
	 * 自定义震动动画效果
	 * 
	 * @param v
	 *            实现震动效果的视图
	 */
	public void shake(View v) {

		Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
		v.startAnimation(shake);
	}
}
