/*
 * Receives a behaviour event and a description string from the manager, and acts on it.
 */
package com.nornezo.xinjiang.player.PlayerBehavior;

import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/**
 * 由播放界面实现，执行行为管理决定的动作
 */
public interface AppBehaviorManagerDelegate {

	VO_OSMP_RETURN_CODE handleBehaviorEvent(AppBehaviorManager.APP_BEHAVIOR_EVENT_ID nID, String str);
}
