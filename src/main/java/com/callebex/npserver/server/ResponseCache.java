/*
 * Keeps server responses in a map guarded by one lock, and falls back to files in the system temp
 * directory. Each constructor call starts a daemon thread that checks the size once a second. When
 * the map holds more than the capacity, that thread evicts entries down to half the capacity. Each
 * evicted entry is written to its own file and then has its memory freed. getValueObj reads such a
 * file back when the key is not in memory, and remove deletes both the map entry and the file.
 * Keys are cast to String for file names, and non-null values are cast to ServerResponse.
 */
package com.callebex.npserver.server;

import com.callebex.np.communicate.CommandFactory;
import com.callebex.np.communicate.ServerResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Category;

/**
 * 响应缓存，如果缓存满了，把前一半淘汰掉
 */
public class ResponseCache<K, V> implements Serializable {
	/**
	 * Receives errors raised while spilling to or loading from disk.
	 */
	Category logger = Category.getInstance(ResponseCache.class);
	private static final long serialVersionUID = 1L;
	protected Map<K, CacheEntry> map;
	private final Lock lock = new ReentrantLock();
	private final transient int capacity;
	private static long expireMillis = 2 * 60 * 1000L;
	private TickoutThread tickThread;

	public ResponseCache() {
		this(100);
	}

	/**
	 * Capacity must be at least 1; zero or a negative value is rejected before the background
	 * thread starts.
	 */
	public ResponseCache(int capacity) {
		if (capacity <= 0) {
			throw new RuntimeException("缓存容量不得小于0");
		}
		this.capacity = capacity;
		this.map = new HashMap<K, CacheEntry>(this.capacity);
		tickThread = new TickoutThread();
		tickThread.start();
	}

	public V put(K key, V value) {
		try {
			lock.lock();
			if (map.size() > this.capacity - 1) {
				if (!map.containsKey(key)) {
					map.entrySet();
				}
			}
			// The new entry is stamped with the current time, so replacing a key also resets its
			// timestamp.
			CacheEntry oldEntry = map.put(key, new CacheEntry(value));
			if (oldEntry == null) {
				return null;
			}
			return oldEntry.value;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Frees the in-memory response and deletes its spill file, so getValueObj cannot reload the
	 * removed key from disk.
	 */
	public void remove(K key) {
		try {
			lock.lock();
			CacheEntry entry = map.remove(key);
			freeEntry(entry);
			deleteFile(key);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Builds the same path as spillToDisk and loadFromDisk, so each key maps to exactly one file.
	 */
	private void deleteFile(K key) {
		try {
			File dir = tempDir();
			File f = new File(dir, cacheFileName((String) key));
			f.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void removeOld(Set<Map.Entry<K, CacheEntry>> set) {

	}

	/**
	 * Does nothing for a missing entry or a null value; otherwise the value must be a
	 * ServerResponse.
	 */
	private void freeEntry(CacheEntry entry) {
		if (entry == null) {
			return;
		}
		if(entry.value==null){
			return;
		}
		ServerResponse svrResponse=(ServerResponse)entry.value;
		svrResponse.freeMemory();
	}

	public boolean contains(K key) {
		try {
			lock.lock();
			return map.containsKey(key);
		} finally {
			lock.unlock();
		}
	}

	public V get(K key) {
		try {
			lock.lock();
			CacheEntry entry = map.get(key);
			return entry != null ? entry.value : null;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Unlike get, this tries the disk when the key is absent, but a loaded entry is not put back
	 * into the map, so each call rereads the file.
	 */
	public CacheEntry getValueObj(K key) {
		try {
			lock.lock();
			CacheEntry entry = map.get(key);
			if (entry == null) {
				// 试着从硬盘上load
				entry = loadFromDisk((String) key);
			}
			return entry;
		} finally {
			lock.unlock();
		}
	}

	public int size() {
		return map.size();
	}

	class CacheEntry implements Serializable {
		private static final long serialVersionUID = -2154615706795396035L;
		V value;
		AtomicLong timestamp;

		public CacheEntry(V v) {
			value = v;
			timestamp = new AtomicLong(System.currentTimeMillis());
		}
	}

	class TickoutThread extends Thread {
		TickoutThread() {
			setName("tickout");
			setDaemon(true);
		}

		@Override
		public void run() {
			while (true) {
				// For example, with capacity 100 and 101 entries, evictHalf leaves 50; continue
				// rechecks at once instead of sleeping first.
				if (map.size() > capacity) {
					evictHalf();
					continue;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 淘汰条目直到只剩一半容量，被淘汰的条目写入磁盘
	 */
	void evictHalf() {
		lock.lock();
		try {
			// 把map的key放到链表中
			Vector<K> keyVector = new Vector<K>();
			// Copies the keys first, because removing from the map while iterating its key set
			// would throw ConcurrentModificationException.
			Set<K> keySet = map.keySet();
			for (K key : keySet) {
				keyVector.add(key);
			}

			// Capacity 100 keeps 50, while capacity 1 gives 0 and evicts every entry.
			int maxSize = capacity >> 1;
			while (true) {
				if (map.size() <= maxSize) {
					break;
				}
				K key = keyVector.remove(0);
				CacheEntry entry = map.get(key);
				if (entry != null) {
					// 开始淘汰前一半
					map.remove(key);
					// The entry is written before freeEntry releases its data.
					spillToDisk(key, entry);
					freeEntry(entry);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 把条目写入临时目录下的文件
	 */
	private void spillToDisk(K key, CacheEntry entry) {
		// The file holds the timestamp as a decimal string followed by the response data, and any
		// existing file is overwritten.
		FileOutputStream fout = null;
		try {
			File dir = tempDir();
			String fileName = cacheFileName((String) key);
			File file = new File(dir, fileName);
			fout = new FileOutputStream(file);
			String s = entry.timestamp.get() + "";
			CommandFactory.writeString(s, fout);
			if (entry.value != null) {
				ServerResponse serverResponse = (ServerResponse) entry.value;
				serverResponse.writeData(fout);
			}
			fout.flush();
		} catch (Exception e) {
			// Failures are only logged, so an evicted entry whose write fails is gone from both
			// memory and disk.
			logger.error("error", e);
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private File tempDir() throws IOException {
		// Creates and immediately deletes a throwaway file only to learn the temp directory's
		// path.
		File file = File.createTempFile("svrresp_", ".dat");
		File parentFileDir = file.getParentFile();
		file.delete();
		return parentFileDir;
	}

	CacheEntry loadFromDisk(String key) {
		FileInputStream fin = null;
		try {
			File dir = tempDir();
			File file = new File(dir, cacheFileName(key));
			if (!file.exists()) {
				return null;
			}
			fin = new FileInputStream(file);
			// The timestamp set here is replaced by the stored one.
			CacheEntry en = new CacheEntry(null);
			String s = CommandFactory.readString(fin);
			en.timestamp.set(Long.parseLong(s));
			ServerResponse serverResponse = new ServerResponse();
			try {
				serverResponse.readData(fin);
				en.value = (V) serverResponse;
			} catch (Exception e2) {
			}
			return en;
		} catch (Exception e1) {
			logger.error("error", e1);
			return null;
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	String cacheFileName(String key) {
		// Key "6" becomes "svrresp_6.dat".
		return "svrresp_" + key + ".dat";
	}

	void demo() {
		remove((K) "6");
		CacheEntry thisEntry = getValueObj((K) "6");
		System.out.print(thisEntry);
	}

	public static void main(String[] args) {
		ResponseCache<Object, Object> resp = new ResponseCache<Object, Object>(2);
		resp.demo();
		// Keeps the JVM running, since the eviction thread is a daemon.
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
