/*
 * Exercises the server cache jobs on the sys_table_cn cache through the tp: processors. It covers
 * rebuild and search by text, pinyin initials and field filters, regenerating cache data, listing
 * and saving the cache list with a reload from disk, and a config file written out of a jar and
 * read again. Rows are inserted with Webapptestkit.sql on autocommitted pooled connections, so
 * clean deletes them before and after each test. Replies start with "+OK" or "-ERROR:", and a
 * result model, when there is one, sits at index 1.
 */
package com.callebex.tpexp.tpserver.dbcache;

import static com.callebex.npserver.server.Webapptestkit.sql;
import static org.junit.Assert.*;

import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.utils.FileUtils;
import com.callebex.tpexp.tpserver.TpTestBase;
import com.callebex.tpexp.tpserver.transcation.CreatedbcachedataDbprocessor;
import com.callebex.tpexp.tpserver.transcation.ListdbcacheDbprocessor;
import com.callebex.tpexp.tpserver.transcation.SavedbcachelistDbprocessor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.apache.log4j.Category;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DbcacheJobsTest extends TpTestBase {
	/**
	 * The cache every test here targets.
	 */
	static String cache=SystableDbcache.cachename;

	@Before
	@After
	public void clean() throws Exception {
		// Every row seeded here has a tablename beginning with tpt, so this removes all of them
		// even after a failed test.
		sql("delete from sys_table_cn where tablename like 'tpt%'");
	}

	@Test
	public void rebuildThenSearchByTextAndPinyin() throws Exception {
		// Only the first row has memo 'tp.test' and only the second has kinds '视图', so each search
		// below can single out one row.
		sql("insert into sys_table_cn(tablename,cnname,memo) values('tpt_goods','商品资料表','tp.test')");
		sql("insert into sys_table_cn(tablename,cnname,kinds) values('tpt_goods2','商品资料表二','视图')");
		ServerResponse resp=run(new DbcachebuildDbprocessor(), user("1"), "tp:重建带索引缓存", params("cachename", cache));
		assertEquals("+OK", text(resp, 0));
		DbcacheDbprocessor search=new DbcacheDbprocessor();
		resp=run(search, user("1"), "tp:查询带索引缓存", params("cachename", cache, "searchtext", "tp.test"));
		assertEquals("+OK", text(resp, 0));
		assertEquals(1, model(resp, 1).getRowCount());
		assertEquals("tpt_goods", model(resp, 1).getItemValue(0, "tablename"));
		// "spzl" matches both cnname values, since they share the same leading characters.
		resp=run(search, user("1"), "tp:查询带索引缓存", params("cachename", cache, "searchtext", "spzl"));
		assertEquals(2, model(resp, 1).getRowCount());
		//其它参数按字段值过滤
		resp=run(search, user("1"), "tp:查询带索引缓存", params("cachename", cache, "searchtext", "spzl", "kinds", "视图"));
		assertEquals(1, model(resp, 1).getRowCount());
		assertEquals("tpt_goods2", model(resp, 1).getItemValue(0, "tablename"));
		// An unknown cache name gives an -ERROR: reply instead of an exception.
		resp=run(search, user("1"), "tp:查询带索引缓存", params("cachename", "无此缓存", "searchtext", "spzl"));
		assertTrue(text(resp, 0).startsWith("-ERROR:"));
	}

	@Test
	public void recreateCachedata() throws Exception {
		sql("insert into sys_table_cn(tablename,cnname) values('tpt_recreate','重新生成')");
		ServerResponse resp=run(new CreatedbcachedataDbprocessor(), user("1"), "tp:重新生成服务器缓存数据", new StringCommand(cache));
		assertEquals("+OK", text(resp, 0));
		// Searching the cache object directly shows the regenerated data already contains the row
		// inserted above.
		DBTableModel found=DbcacheFactory.getCache(cache).doSearch("重新生成", 100, null, "0");
		assertEquals("tpt_recreate", found.getItemValue(0, "tablename"));
		resp=run(new CreatedbcachedataDbprocessor(), user("1"), "tp:重新生成服务器缓存数据", new StringCommand("无此缓存"));
		assertTrue(text(resp, 0).startsWith("-ERROR:"));
	}

	@Test
	public void listAndSaveCachelistSurvivesReload() throws Exception {
		ServerResponse resp=run(new ListdbcacheDbprocessor(), user("1"), "tp:查询所有服务器缓存");
		assertEquals("+OK", text(resp, 0));
		DBTableModel dm=model(resp, 1);
		int row=dm.searchColumnvalue("cachename", cache);
		assertEquals("sys_table_cn", dm.getItemValue(row, "tablename"));

		// The time-stamped name keeps repeated runs from colliding with a leftover entry.
		String name="测试缓存"+System.currentTimeMillis();
		// Copies the existing entry's params with its quoted cache name swapped, so the new entry
		// reads the same table.
		String params=dm.getItemValue(row, "params").replace("\""+cache+"\"", "\""+name+"\"");
		DBTableModel save=dm.copyStruct();
		save.appendRow();
		save.setItemValue(0, "params", params);
		resp=run(new SavedbcachelistDbprocessor(), user("1"), "tp:保存服务器缓存列表", data(save));
		assertEquals("+OK", text(resp, 0));
		// Clearing caches and reloading proves the save reached the dbcache file, not only memory.
		DbcacheFactory.caches.clear();
		DbcacheFactory.loadDbcachelist();
		assertEquals("sys_table_cn", DbcacheFactory.getCache(name).getTablename());

		// Status 3 deletes the saved entry. After a reload the new name is gone and the original
		// cache is still there.
		save.setdbStatus(0, 3);
		run(new SavedbcachelistDbprocessor(), user("1"), "tp:保存服务器缓存列表", data(save));
		DbcacheFactory.caches.clear();
		DbcacheFactory.loadDbcachelist();
		assertNull(DbcacheFactory.getCache(name));
		assertNotNull(DbcacheFactory.getCache(cache));
	}

	/**
	 * 由jar运行时保存到的配置文件再取时仍是它
	 */
	@Test
	public void configSavedOutOfJarIsReadAgain() throws Exception {
		// dir is where the written-out copy of the jar entry is expected to land, and finally
		// removes it along with the jar.
		File jar=File.createTempFile("tpres", ".jar"), dir=new File("tptestres");
		try {
			try(JarOutputStream out=new JarOutputStream(new FileOutputStream(jar))) {
				out.putNextEntry(new ZipEntry("tptestres/dbcache.txt"));
				out.write("旧".getBytes("UTF-8"));
			}
			// With a null parent, the loader sees only the temp jar, the code source holding
			// FileUtils, and log4j, so the resource resolves from the temp jar.
			URLClassLoader cl=new URLClassLoader(new URL[]{jar.toURI().toURL(),
					FileUtils.class.getProtectionDomain().getCodeSource().getLocation(),
					Category.class.getProtectionDomain().getCodeSource().getLocation()}, null);
			Method get=cl.loadClass(FileUtils.class.getName()).getMethod("getFileFromJar", String.class);
			// After "新" is written to the returned file, a second lookup must yield that file
			// rather than the jar's "旧".
			Files.write(((File) get.invoke(null, "tptestres/dbcache.txt")).toPath(), "新".getBytes("UTF-8"));
			assertEquals("新", new String(Files.readAllBytes(((File) get.invoke(null, "tptestres/dbcache.txt")).toPath()), "UTF-8"));
			// Closed only on the success path. The finally block still deletes the files either
			// way.
			cl.close();
		} finally {
			new File(dir, "dbcache.txt").delete();
			dir.delete();
			jar.delete();
		}
	}
}
