package com.nornezo.xinjiang.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nornezo.xinjiang.model.DownloadStoreDO;
import com.nornezo.xinjiang.model.DownloadingDO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 离线下载: one HLS video. Its segments are fetched one after the other into the folder localUrl
 * (0.ts, 1.ts, ...); when all are there, localUrl + ".m3u8" is written with the playlist's lines
 * pointing at them. The tb_downloading row (DownloadingDO) follows the progress and the pause state;
 * tb_download_store holds the video once. Database writes run on the main thread.
 */
public class Download {
	public static final String FINISHED = "下载已完成";
	private static final int TIMEOUT = 30 * 1000;

	public boolean isPause = false;

	private final DownloadingDO row;
	private List<String> tsUrls;
	private volatile int mCurr;
	private volatile boolean finished;
	private volatile boolean stopped = false;
	private boolean paused = false;
	private Thread worker = null;
	private volatile HttpURLConnection conn = null;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** A new download (detail page): saves its row and starts. localUrl is Constants.baseUrl + the content code. */
	public Download(String localUrl, String m3u8Url, List<String> tsUrls, String id, int curr,
			String process, String name, String pic, String episode) {
		row = new DownloadingDO();
		row.localUrl = localUrl;
		row.url = m3u8Url;
		row.cid = id;
		row.curr = curr;
		row.process = process;
		row.name = name;
		row.pic = pic;
		row.episode = episode;
		row.size = tsUrls.size();
		this.tsUrls = tsUrls;
		mCurr = curr;
		DbUtils db = DataBaseHelper.getInstance(null);
		try {
			db.save(row);
			// one video per download (type "1"): the caller passes no series code that episode
			// rows (DownloadStoreSubDO) could be grouped under
			if (db.findFirst(Selector.from(DownloadStoreDO.class).where("cid", "=", id)) == null) {
				DownloadStoreDO store = new DownloadStoreDO();
				store.cid = id;
				store.name = name;
				store.pic = pic;
				store.url = m3u8Url;
				store.type = "1";
				store.episode = episode;
				db.save(store);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		start();
	}

	/** Goes on with a saved, unfinished download (app start); a paused one waits for resumeDownloading. */
	public Download(DownloadingDO saved) {
		row = saved;
		mCurr = saved.curr;
		isPause = paused = saved.pause == 1;
		start();
	}

	public String getId() {
		return row.cid;
	}

	public int getmCurr() {
		return mCurr;
	}

	/** "下载已完成", or "percent,done,total" counted in segments, e.g. "33%,1,3". */
	public String getProcess() {
		if (finished) {
			return FINISHED;
		}
		int size = row.size;
		return (size > 0 ? mCurr * 100 / size : 0) + "%," + mCurr + "," + size;
	}

	/** The segment being fetched still completes; the next one waits. */
	public void pauseDownloading() {
		synchronized (this) {
			paused = true;
		}
		isPause = true;
		row.pause = 1;
		update();
	}

	/** Wakes the paused download, or starts it again when it had ended on an error. */
	public void resumeDownloading() {
		synchronized (this) {
			paused = false;
			notifyAll();
		}
		isPause = false;
		row.pause = 0;
		update();
		if (!finished && !stopped && (worker == null || !worker.isAlive())) {
			start();
		}
	}

	/** Ends the download and waits for its thread, so that its files can be deleted next. */
	public void stopDownloading() {
		synchronized (this) {
			stopped = true;
			notifyAll();
		}
		HttpURLConnection c = conn;
		if (c != null) {
			c.disconnect();
		}
		if (worker != null && worker != Thread.currentThread()) {
			try {
				worker.join(TIMEOUT);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Reads the playlist at m3u8Url (following the first stream of a master playlist) on a thread
	 * of its own, adds the segment addresses to out and posts what=2004 with out to handler; out
	 * stays empty when the playlist cannot be read.
	 */
	public static void parseStringFromUrl(final String m3u8Url, final List<String> out,
			final Handler handler, final String contentCode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String[] url = {m3u8Url};
					out.addAll(segments(url[0], readPlaylist(url, null)));
				} catch (IOException e) {
					MyLog.Loge("Download", contentCode + " 播放列表读取失败: " + e);
				}
				Message msg = handler.obtainMessage(2004, out);
				handler.sendMessage(msg);
			}
		}, "Download-parse").start();
	}

	private void start() {
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				work();
			}
		}, "Download-" + row.cid);
		worker.start();
	}

	private void work() {
		try {
			String[] url = {row.url};
			String playlist = readPlaylist(url, this);
			if (tsUrls == null) {
				tsUrls = segments(url[0], playlist);
			}
			File dir = new File(row.localUrl);
			dir.mkdirs();
			for (int i = mCurr; i < tsUrls.size(); i++) {
				synchronized (this) {
					while (paused && !stopped) {
						wait();
					}
				}
				if (stopped) {
					return;
				}
				File part = new File(dir, i + ".ts.part");
				OutputStream os = new FileOutputStream(part);
				try {
					fetch(tsUrls.get(i), os, this);
				} finally {
					os.close();
				}
				if (stopped) {
					part.delete();
					return;
				}
				part.renameTo(new File(dir, i + ".ts"));
				mCurr = i + 1;
				update();
			}
			writeLocalPlaylist(playlist, dir);
			finished = true;
			update();
		} catch (Exception e) {
			// a stopped download ends here through its closed connection; any other error leaves
			// the row as it is, and resumeDownloading starts again from the last whole segment
			if (!stopped) {
				MyLog.Loge("Download", row.cid + " 下载失败: " + e);
			}
		}
	}

	/** The local playlist: every segment line of the original replaced by the file that holds it. */
	private void writeLocalPlaylist(String playlist, File dir) throws IOException {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (String line : playlist.split("\r?\n")) {
			line = line.trim();
			if (line.length() > 0 && !line.startsWith("#")) {
				line = dir.getName() + "/" + (i++) + ".ts";
			}
			sb.append(line).append('\n');
		}
		OutputStream os = new FileOutputStream(row.localUrl + ".m3u8");
		try {
			os.write(sb.toString().getBytes("UTF-8"));
		} finally {
			os.close();
		}
	}

	/** Copies the progress into the row and saves it, on the main thread. */
	private void update() {
		final int curr = mCurr;
		final boolean done = finished;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				row.curr = curr;
				if (done) {
					row.process = FINISHED;
				}
				try {
					DataBaseHelper.getInstance(null).update(row);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** The media playlist's text; url[0] becomes its address when a master playlist led to it. */
	private static String readPlaylist(String[] url, Download owner) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		fetch(url[0], bos, owner);
		String text = bos.toString("UTF-8");
		if (text.contains("#EXT-X-STREAM-INF")) {
			List<String> streams = segments(url[0], text);
			if (streams.size() > 0) {
				url[0] = streams.get(0);
				bos.reset();
				fetch(url[0], bos, owner);
				text = bos.toString("UTF-8");
			}
		}
		return text;
	}

	/** The addresses a playlist names, each resolved against the playlist's own address. */
	private static List<String> segments(String base, String text) throws IOException {
		List<String> list = new ArrayList<String>();
		for (String line : text.split("\r?\n")) {
			line = line.trim();
			if (line.length() > 0 && !line.startsWith("#")) {
				list.add(new URL(new URL(base), line).toString());
			}
		}
		return list;
	}

	private static void fetch(String address, OutputStream os, Download owner) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		if (owner != null) {
			owner.conn = c;
		}
		try {
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(address + ": " + c.getResponseCode());
			}
			InputStream in = c.getInputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
			in.close();
		} finally {
			c.disconnect();
			if (owner != null) {
				owner.conn = null;
			}
		}
	}
}
