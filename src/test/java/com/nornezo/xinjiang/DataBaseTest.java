package com.nornezo.xinjiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.nornezo.xinjiang.model.CollectDO;
import com.nornezo.xinjiang.model.PlayHistoryDO;
import com.nornezo.xinjiang.utils.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The app's database (DataBaseHelper over xUtils DbUtils) used the way the favourites and play
 * history code uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {
	private DbUtils db;

	@Before
	public void setUp() throws Exception {
		// DataBaseHelper keeps its DbUtils in a static; every test has a fresh application and file
		Field field = DataBaseHelper.class.getDeclaredField("mDb");
		field.setAccessible(true);
		field.set(null, null);
		db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Favourites: saved, found by cid and by pid+cid, updated, deleted by id and as an entity. */
	@Test
	public void favouritesSaveFindUpdateDelete() throws Exception {
		// before the first save there is no table: the list screens get null and show their empty view
		assertNull(db.findAll(CollectDO.class));
		assertEquals(0, db.count(CollectDO.class));

		CollectDO first = collect("c1", "p1", "It's \"one\"");
		CollectDO second = collect("c2", "p1", "第二集");
		db.save(first);
		db.save(second);
		assertEquals(2, db.count(CollectDO.class));

		CollectDO found = db.findFirst(Selector.from(CollectDO.class).where("cid", "=", "c2"));
		assertEquals("第二集", found.name);
		assertEquals(second.id, found.id);
		found = db.findFirst(Selector.from(CollectDO.class).where("pid", "=", "p1").and("cid", "=", "c1"));
		assertEquals("It's \"one\"", found.name);

		found.time = 5000000000L;
		db.update(found);
		CollectDO updated = db.findFirst(Selector.from(CollectDO.class).where("cid", "=", "c1"));
		assertEquals(5000000000L, updated.time);
		assertEquals("p1", updated.pid);

		db.deleteById(CollectDO.class, updated.id);
		db.delete(second);
		assertEquals(0, db.count(CollectDO.class));
		assertNull(db.findFirst(Selector.from(CollectDO.class).where("cid", "=", "c1")));
	}

	/** Play history: one series' rows ordered by episode; findFirst(class) is the oldest row. */
	@Test
	public void historySeriesOrderedByEpisodeOldestFirst() throws Exception {
		db.save(history("s1", "3"));
		db.save(history("s2", "1"));
		db.save(history("s1", "1"));
		db.save(history("s1", "2"));

		List<PlayHistoryDO> series = db.findAll(Selector.from(PlayHistoryDO.class).where("pid", "=", "s1")
				.orderBy("episode"));
		assertEquals(3, series.size());
		assertEquals("1", series.get(0).episode);
		assertEquals("3", series.get(2).episode);

		PlayHistoryDO oldest = db.findFirst(PlayHistoryDO.class);
		assertEquals("s1", oldest.pid);
		assertEquals("3", oldest.episode);
	}

	private static CollectDO collect(String cid, String pid, String name) {
		CollectDO c = new CollectDO();
		c.cid = cid;
		c.pid = pid;
		c.name = name;
		return c;
	}

	private static PlayHistoryDO history(String pid, String episode) {
		PlayHistoryDO h = new PlayHistoryDO();
		h.pid = pid;
		h.episode = episode;
		h.cid = pid + "_" + episode;
		return h;
	}
}
