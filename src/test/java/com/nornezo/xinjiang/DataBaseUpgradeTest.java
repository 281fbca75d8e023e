/*
 * Writes a version-2 database by hand under the file name xUtils.db, with the old play-history
 * table and one row. It then opens the database through AppTestSupport.freshDb and reads that row
 * back as a PlayHistoryDO.
 */
package com.nornezo.xinjiang;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.nornezo.xinjiang.model.PlayHistoryDO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * An installed version 2 database (old table names, fewer columns) opened by the current app
 * (version 4): the play history is kept and readable.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseUpgradeTest {

	@Test
	public void versionTwoPlayHistorySurvivesUpgradeToFour() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Created with the raw Android API, so nothing of the current schema exists yet.
		SQLiteDatabase old = app.openOrCreateDatabase("xUtils.db", 0, null);
		old.execSQL("CREATE TABLE com_nornezo_wasuvideoplayer_model_PlayHistoryDO"
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, cid TEXT, name TEXT, pic TEXT, time INTEGER)");
		old.execSQL("INSERT INTO com_nornezo_wasuvideoplayer_model_PlayHistoryDO (cid, name, pic, time)"
				+ " VALUES ('c1', '天山来客', 'p.png', 1000)");
		// The stored user version is what the later open compares against, so this is what makes
		// it run the upgrade from 2.
		old.setVersion(2);
		old.close();

		DbUtils db = AppTestSupport.freshDb();
		List<PlayHistoryDO> history = db.findAll(Selector.from(PlayHistoryDO.class).orderBy("time", true));
		assertEquals(1, history.size());
		assertEquals("天山来客", history.get(0).name);
		// The old table has no duration column, so the kept row comes back with 0.
		assertEquals(0, history.get(0).duration);
	}
}
