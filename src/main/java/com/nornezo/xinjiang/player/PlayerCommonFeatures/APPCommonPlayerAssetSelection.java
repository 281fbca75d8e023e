package com.nornezo.xinjiang.player.PlayerCommonFeatures;

/**
 * 播放资源(CPlayer或CDownloader)的共同类型，界面用它记住当前的资源。
 */
public interface APPCommonPlayerAssetSelection {
}
