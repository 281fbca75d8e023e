/*
 * Reads the Option elements of an XML file into a map from id to select value. It turns a non-zero
 * return code into a log line, a stop-play request to the delegate and a result of 1. Lookups
 * return null for any id not loaded, including every id before the first load.
 */
package com.nornezo.xinjiang.player.PlayerBehavior;

import android.content.Context;
import android.util.SparseArray;
import android.util.Xml;

import com.nornezo.xinjiang.player.PlayerCommonFeatures.voLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 播放行为配置。appcfg.xml 的格式：
 * <pre>
 * &lt;AppBehavior&gt;
 *     &lt;Option id="1" name="loop" select="0"/&gt;      播放结束后 0 停止，1 循环
 *     &lt;Option id="2" name="download" select="0"/&gt;  1 先用 CDownloader 打开再播放
 * &lt;/AppBehavior&gt;
 * </pre>
 * id 为 OPTION_ID 的值。
 */
public class AppBehaviorManagerImpl implements AppBehaviorManager {

	private static final String TAG = "AppBehaviorManager";

	public enum OPTION_ID {
		OPTION_LOOP_ID(1), OPTION_DOWNLOAD_ID(2);

		private int value;

		OPTION_ID(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private AppBehaviorManagerDelegate m_delegate = null;
	private SparseArray<OptionItem> m_options = new SparseArray<OptionItem>();

	public AppBehaviorManagerImpl(Context context) {
	}

	@Override
	public boolean loadCfgFile(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// The map is cleared only after the file opens. A missing file therefore keeps the
			// last good load, while a parse error partway through keeps only the options read
			// before it.
			m_options.clear();
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "Option".equals(parser.getName())) {
					// Both attributes must be integers. A missing or non-numeric value throws, and
					// the load returns false. For a repeated id, the later select wins.
					int id = Integer.parseInt(parser.getAttributeValue(null, "id"));
					int select = Integer.parseInt(parser.getAttributeValue(null, "select"));
					m_options.put(id, new OptionItem(select));
				}
			}
			return true;
		} catch (Exception e) {
			voLog.d(TAG, "loadCfgFile " + path + " failed: " + e);
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setDelegate(AppBehaviorManagerDelegate delegate) {
		m_delegate = delegate;
	}

	@Override
	public OptionItem getOptionItemByID(int id) {
		return m_options.get(id);
	}

	@Override
	public int processReturnCode(String desc, int code) {
		// Zero passes through silently. Any other code, for example -1, is logged, makes the
		// delegate stop play, and returns 1.
		if (code == 0)
			return 0;
		voLog.d(TAG, desc + " failed, code " + code);
		if (m_delegate != null)
			m_delegate.handleBehaviorEvent(APP_BEHAVIOR_EVENT_ID.APP_BEHAVIOR_STOP_PLAY, desc);
		return 1;
	}

	@Override
	public void processEvent(int id, int param1, int param2, Object obj) {
		// appcfg.xml maps no player event to a behaviour, so events are only logged
		voLog.d(TAG, "event " + id + " " + param1 + " " + param2);
	}
}
