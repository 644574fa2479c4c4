/*
 * Gets and sets the dial mode by delegating to the UserData singleton, so every UserData reader
 * sees the same value; the constructor's Context is ignored.
 */
package org.dalletra.sipphone.tang.set;

import android.content.Context;

public class ConfigManager {
	public ConfigManager(Context c) {
	}

	/**
	 * 设置拨号模式
	 * 
	 * @param id
	 *            拨号模式
	 */
	public void setDialMode(int id) {

		 UserData.getInstance().setDialmode(id);
	}

	/**
	 * 获取拨号模式
	 * 
	 * @return 拨号模式
	 */
	public int getDialMode() {

		return UserData.getInstance().getDialmode();
	}
}
