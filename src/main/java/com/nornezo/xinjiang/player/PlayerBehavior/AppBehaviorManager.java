/*
 * Contract for loading behaviour options from a config file, reading them by id, and turning
 * player return codes and events into actions passed to a delegate.
 */
package com.nornezo.xinjiang.player.PlayerBehavior;

/**
 * 播放行为管理：读取配置(appcfg.xml)，根据返回码决定是否停止播放。
 */
public interface AppBehaviorManager {

	enum APP_BEHAVIOR_EVENT_ID {
		APP_BEHAVIOR_FAST_FORWARD_SECONDS, APP_BEHAVIOR_STOP_PLAY, APP_BEHAVIOR_CONTINUE_PLAY,
		APP_BEHAVIOR_PAUSE_PLAY, APP_BEHAVIOR_SWITCH_ENGINE
	}

	boolean loadCfgFile(String path);

	void setDelegate(AppBehaviorManagerDelegate delegate);

	OptionItem getOptionItemByID(int id);

	/**
	 * @return 1 表示出错，调用方应放弃当前操作；0 表示成功
	 */
	int processReturnCode(String desc, int code);

	void processEvent(int id, int param1, int param2, Object obj);
}
