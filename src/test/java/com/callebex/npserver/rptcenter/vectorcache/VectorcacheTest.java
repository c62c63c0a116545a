/*
 * Checks two disk-backed lists, Vectorcache and Vectorfilecache, which split rows into blocks of a
 * set size and write blocks to files. Tests fill them past 100-row blocks, force blocks out with
 * pressMemory where the type has it, and compare reads, writes, sorting, iteration and
 * serialization with an ArrayList. Vectorcache creates temp*.cachedir folders in the system temp
 * directory, so the @After hook deletes every such folder modified since start. Vectorfilecache
 * writes into the JUnit TemporaryFolder instead.
 */
package com.callebex.npserver.rptcenter.vectorcache;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VectorcacheTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Lower bound for folders this test may create, set one second before the test instance
	 * exists.
	 */
	long start = System.currentTimeMillis() - 1000;

	@After
	public void deleteCachedirs() {
		// Rescans after each deletion and stops when no matching folder is left; files go first
		// because File.delete fails on a non-empty directory.
		for (File d = newestCachedir(start); d != null; d = newestCachedir(start)) {
			for (File f : d.listFiles())
				f.delete();
			d.delete();
		}
	}

	@Test
	public void mainAddsAndReadsRowsThroughSwapFiles() throws Exception {
		// main builds its own 10000-row cache; at 100 rows a block its folder ends up with 100
		// files.
		Vectorcache.main(new String[0]);
		File maindir = newestCachedir(start);
		assertEquals("10000行每块100行", 100, maindir.list().length);

		Vectorcache<String> rows = new Vectorcache<String>();
		// 250 rows at 100 per block leave two full blocks and 50 rows in current.
		rows.setMaxblockrowcount(100);
		for (int i = 0; i < 250; i++)
			rows.add(i + "个");
		assertEquals(250, rows.size());
		assertEquals(50, rows.current.size());
		// Row 120 and then row 3 lie in different earlier blocks, so each read has to reach
		// another block.
		assertEquals("120个", rows.get(120));
		assertEquals("3个", rows.get(3));
		int i = 0;
		// The iterator must return all 250 rows in order across every block.
		for (String s : rows)
			assertEquals(i++ + "个", s);
		assertEquals(250, i);
	}

	static Vectorcache<String> cache(int rowcount) {
		Vectorcache<String> rows = new Vectorcache<String>();
		rows.setMaxblockrowcount(100);
		for (int i = 0; i < rowcount; i++)
			rows.add(i + "个");
		return rows;
	}

	/** Vectorcache在系统临时目录建的temp*.cachedir */
	static File newestCachedir(long since) {
		// Newest folder named temp*.cachedir modified at or after since; null when none matches.
		File dir = null;
		for (File d : new File(System.getProperty("java.io.tmpdir")).listFiles())
			if (d.getName().startsWith("temp") && d.getName().endsWith(".cachedir") && d.lastModified() >= since
					&& (dir == null || d.lastModified() > dir.lastModified()))
				dir = d;
		return dir;
	}

	/** 排序跨越已写到磁盘的块;序列化不再结束JVM */
	@Test
	public void filecacheSortsAcrossSwappedBlocks() throws Exception {
		Vectorfilecache<String> v = new Vectorfilecache<String>(tmp.getRoot(), 100);
		// i*37 mod 250 hits each value 0..249 exactly once because 37 and 250 share no factor,
		// giving a shuffled order 000, 037, 074, ...
		for (int i = 0; i < 250; i++)
			v.add(String.format("%03d", i * 37 % 250));
		v.pressMemory();
		// Two block files for 250 rows at 100 per block.
		assertEquals(2, tmp.getRoot().list().length);
		Collections.sort(v, Comparator.reverseOrder());
		v.pressMemory();
		for (int i = 0; i < 250; i++)
			assertEquals(String.format("%03d", 249 - i), v.get(i));
		// Serializing the sorted list must complete without ending the JVM.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(v);
	}

	/** set、remove和迭代器remove按绝对行号改到行所在的块 */
	@Test
	public void setAndRemoveReachTheRowsBlock() throws Exception {
		// Runs the same steps on both list types, each starting empty.
		for (List<String> rows : Arrays.<List<String>>asList(cache(0), new Vectorfilecache<String>(tmp.getRoot(), 100))) {
			List<String> expect = new ArrayList<String>();
			for (int i = 0; i < 250; i++) {
				expect.add(i + "个");
				rows.add(i + "个");
			}
			if (rows instanceof Vectorfilecache)
				((Vectorfilecache<String>) rows).pressMemory();
			// Removing index 5 shifts later rows down, so index 119 now holds "120个" in both
			// lists.
			assertEquals("5个", rows.remove(5));
			expect.remove(5);
			assertEquals(expect.set(119, "改"), rows.set(119, "改"));
			// Iterator remove deletes "150个", which sits in a different block from row 5.
			for (Iterator<String> it = rows.iterator(); it.hasNext();)
				if (it.next().equals("150个"))
					it.remove();
			expect.remove("150个");
			if (rows instanceof Vectorfilecache)
				((Vectorfilecache<String>) rows).pressMemory();
			// 250 rows minus the two removed.
			assertEquals(248, rows.size());
			for (int i = 0; i < 248; i++)
				assertEquals(expect.get(i), rows.get(i));
		}
	}

	/** addAll、isEmpty、contains、toArray和clear包括已写出的块 */
	@Test
	public void wholeListMethodsSeeEveryBlock() {
		List<String> src = new ArrayList<String>();
		for (int i = 0; i < 200; i++)
			src.add(i + "个");
		for (List<String> rows : Arrays.<List<String>>asList(cache(0), new Vectorfilecache<String>(tmp.getRoot(), 100))) {
			rows.addAll(src);
			assertFalse(rows.isEmpty());
			assertEquals("150个", rows.get(150));
			assertTrue(rows.contains("3个"));
			// toArray must return all 200 rows in order, including those in blocks already written
			// out.
			assertArrayEquals(src.toArray(), rows.toArray(new String[0]));
			// After clear the list must take new rows again from index 0.
			rows.clear();
			assertEquals(0, rows.size());
			rows.add("新");
			assertEquals("新", rows.get(0));
		}
	}

	/** 整块数时lastElement不是null;读回任一块后追加的行接在最后 */
	@Test
	public void addAfterReadBackAndLastElement() {
		// 200 rows make exactly two full blocks, the case where lastElement must still find the
		// last row.
		Vectorcache<String> rows = cache(200);
		assertEquals("199个", rows.lastElement());
		assertEquals("3个", rows.get(3));
		for (int i = 200; i < 250; i++)
			rows.add(i + "个");
		assertEquals("3个", rows.get(3));
		assertEquals("150个", rows.get(150));
		assertEquals("249个", rows.lastElement());
		for (int i = 0; i < 250; i++)
			assertEquals(i + "个", rows.get(i));
		// 读回的是最后一块,追加的行另起一块
		rows = cache(200);
		rows.lastElement();
		for (int i = 200; i < 250; i++)
			rows.add(i + "个");
		for (int i = 0; i < 250; i++)
			assertEquals(i + "个", rows.get(i));
	}

	/** 反序列化的副本照常读写块;写块失败时pressMemory留下内存里的行 */
	@Test(timeout = 10000)
	public void deserializedCopiesAndFailedWritesKeepRows() throws Exception {
		// A serialized and deserialized 250-row cache must still read row 3.
		assertEquals("3个", copy(cache(250)).get(3));
		Vectorfilecache<String> v = new Vectorfilecache<String>(tmp.getRoot(), 100);
		for (int i = 0; i < 150; i++)
			v.add(i + "个");
		v.pressMemory();
		// The copy keeps appending after 150 rows were pressed out of the original.
		v = copy(v);
		for (int i = 150; i < 250; i++)
			v.add(i + "个");
		assertEquals("3个", v.get(3));

		// The directory doesn't exist, so writing blocks fails; pressMemory must then keep the
		// rows readable, and the 10 s timeout fails the test if it hangs.
		v = new Vectorfilecache<String>(new File(tmp.getRoot(), "无此目录"), 100);
		for (int i = 0; i < 150; i++)
			v.add(i + "个");
		v.pressMemory();
		assertEquals("3个", v.get(3));
	}

	@SuppressWarnings("unchecked")
	static <T> T copy(T obj) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ObjectOutputStream(out).writeObject(obj);
		return (T) new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
	}
}
