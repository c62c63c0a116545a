package com.callebex.npserver.rptcenter.vectorcache;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Comparator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VectorcacheTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainAddsAndReadsRowsThroughSwapFiles() throws Exception {
		long start = System.currentTimeMillis() - 1000;
		Vectorcache.main(new String[0]);
		File maindir = newestCachedir(start);
		assertEquals("10000行每块100行", 100, maindir.list().length);

		Vectorcache<String> rows = new Vectorcache<String>();
		rows.setMaxblockrowcount(100);
		for (int i = 0; i < 250; i++)
			rows.add(i + "个");
		assertEquals(250, rows.size());
		assertEquals(50, rows.current.size());
		assertEquals("120个", rows.get(120));
		assertEquals("3个", rows.get(3));
		int i = 0;
		for (String s : rows)
			assertEquals(i++ + "个", s);
		assertEquals(250, i);
		for (File d = newestCachedir(start); d != null; d = newestCachedir(start)) {
			for (File f : d.listFiles())
				f.delete();
			d.delete();
		}
	}

	/** Vectorcache在系统临时目录建的temp*.cachedir */
	static File newestCachedir(long since) {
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
		for (int i = 0; i < 250; i++)
			v.add(String.format("%03d", i * 37 % 250));
		v.pressMemory();
		assertEquals(2, tmp.getRoot().list().length);
		Collections.sort(v, Comparator.reverseOrder());
		v.pressMemory();
		for (int i = 0; i < 250; i++)
			assertEquals(String.format("%03d", 249 - i), v.get(i));
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(v);
	}
}
