package com.callebex.npserver.rptcenter.vectorcache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * This is an implementation of Vectorcache. It splits the rows into blocks and writes full blocks to files
 * in a temporary directory, reading them back when needed.
 * The block size can be set by setMaxblockrowcount(); as default it is Integer.MAX_VALUE-1. This class is
 * serializable.
 */
@SuppressWarnings("unchecked")
public class Vectorcache<E> implements Serializable, Collection<E>, List<E>, RandomAccess {

  /**
   * With this default a block is in practice never flushed, so all rows stay in memory. Only a
   * smaller value set via setMaxblockrowcount spills blocks to disk.
   */
  private int maxBlockRowCount = Integer.MAX_VALUE - 1;

  static Category log = Category.getInstance(Vectorcache.class);

  /**
   * storage the current vect
   */
  Vector<E> current;
  /**
   * store the blocks descriptor,total
   */
  Vector<CacheBlock> blocks;

  /**
   * the current block;
   */
  CacheBlock currentBlock;
  /**
   * the cache directory.
   */
  private File cacheDir;

  /**
   * This is the block info
   */
  class CacheBlock implements Serializable {
    /**
     * start and end are absolute row indexes, both inclusive. An end below 0 marks an empty block.
     */
    int start;
    int end;
    /**
     * Once true, writeBlock skips the block, so a block read back and flushed again keeps the file
     * from its first write. set and remove clear it.
     */
    boolean written = false;// mark it has been written

    /**
     * @param startindex
     * @param endindex
     */
    public CacheBlock(int startindex, int endindex) {
      start = startindex;
      end = endindex;
    }

    public String fileName() {
      // Rows 100 to 199 give "100-199.swap". Names are unique per block within cacheDir.
      return String.valueOf(start) + "-" + String.valueOf(end) + ".swap";
    }

    public int length() {
      // Block (0,-1) has length 0; block (100,199) has length 100.
      if (end < 0)
        return 0;
      return end - start + 1;
    }

    public String toString() {
      return String.valueOf(start) + "---" + String.valueOf(end);
    }

    /**
     * @param i
     * @return whether i index in this block
     */
    public boolean covers(int i) {
      if (end < 0)
        return false;
      if (i >= start && i <= end) {
        return true;
      }
      return false;
    }
  }

  public Vectorcache() {
    super();
    blocks = new Vector<CacheBlock>();
    current = new Vector<E>();
    currentBlock = new CacheBlock(0, -1);
    try {
      // Takes a unique temp name, deletes that file and makes a directory of the same name, so
      // each instance has its own directory. On IOException cacheDir stays null.
      File tempfile = File.createTempFile("temp", ".cachedir");
      File dir = tempfile.getParentFile();
      tempfile.delete();
      cacheDir = new File(dir, tempfile.getName());
      cacheDir.mkdirs();
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  @Override
  public int size() {
    // Rows in memory plus all listed blocks. readBlock removes the loaded block from blocks, so it
    // is not counted twice.
    int total = current.size();
    for (CacheBlock cb : blocks) {
      total += cb.length();
    }
    return total;
  }

  @Override
  public boolean isEmpty() {
    // Flushed blocks count too. Methods that delegate to current see only the rows in memory.
    return size() == 0;
  }

  @Override
  public boolean contains(Object o) {
    for (E e : this)
      if (o == null ? e == null : o.equals(e))
        return true;
    return false;
  }

  @Override
  public Iterator<E> iterator() {
    return new CacheIterator();
  }

  @Override
  public Object[] toArray() {
    return toArray(new Object[0]);
  }

  @Override
  public <T> T[] toArray(T[] a) {
    // All rows, flushed blocks included, in the array type the caller gave.
    Vector<E> all = new Vector<E>();
    for (E e : this)
      all.add(e);
    return all.toArray(a);
  }

  @Override
  public boolean add(E e) {
    // current may hold a block read back by get, the last one too; it goes back to disk and the
    // new row starts a block after the last row.
    if (currentBlock.written || currentBlock.start + current.size() < size()) {
      try {
        flushBlock();
      } catch (Exception ex) {
        ex.printStackTrace();
        return false;
      }
      currentBlock = new CacheBlock(size(), -1);
    }
    boolean rv = current.add(e);
    // Keeps end in step so covers() finds the new row, e.g. start 100 with 5 rows gives end 104.
    currentBlock.end = currentBlock.start + current.size() - 1;
    // A full block is written out. A write failure is printed and reported as false, while the row
    // stays in current.
    if (current.size() >= maxBlockRowCount) {
      try {
        flushBlock();
      } catch (Exception ex) {
        ex.printStackTrace();
        return false;
      }
    }
    return rv;
  }

  @Override
  public boolean remove(Object o) {
    return current.remove(o);
  }

  @Override
  public boolean containsAll(Collection<?> c) {
    return current.containsAll(c);
  }

  @Override
  public boolean addAll(Collection<? extends E> c) {
    for (E e : c)
      add(e);
    return !c.isEmpty();
  }

  @Override
  public boolean addAll(int index, Collection<? extends E> c) {
    return current.addAll(index, c);
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    return current.removeAll(c);
  }

  @Override
  public boolean retainAll(Collection<?> c) {
    return current.retainAll(c);
  }

  @Override
  public void clear() {
    current.clear();
    blocks.clear();
    currentBlock = new CacheBlock(0, -1);
  }

  @Override
  public E get(int index) {
    // The row is in memory; convert the absolute index to an offset in current.
    if (currentBlock.covers(index)) {
      return current.get(index - currentBlock.start);
    }
    CacheBlock block = findBlock(index);
    if (block == null)
      return null;
    try {
      // current must be saved before readBlock replaces it, or its rows are lost. An unknown index
      // or any read error gives null instead of an exception.
      flushBlock();
      readBlock(block);
      return current.get(index - block.start);
    } catch (Exception e) {
      return null;
    }

  }

  @Override
  public E set(int index, E element) {
    // As in get, a row outside current has its block read back first. The changed block is
    // written again when flushed.
    if (!currentBlock.covers(index))
      get(index);
    currentBlock.written = false;
    return current.set(index - currentBlock.start, element);
  }

  @Override
  public void add(int index, E e) {
    current.add(index, e);
  }

  @Override
  public E remove(int index) {
    // As in set; every later block moves down one row and its file is renamed to match, lowest
    // start first so no name is taken twice.
    if (!currentBlock.covers(index))
      get(index);
    E rv = current.remove(index - currentBlock.start);
    currentBlock.end--;
    currentBlock.written = false;
    blocks.sort((a, b) -> a.start - b.start);
    for (CacheBlock bk : blocks) {
      if (bk.start > currentBlock.start) {
        File old = new File(cacheDir, bk.fileName());
        bk.start--;
        bk.end--;
        old.renameTo(new File(cacheDir, bk.fileName()));
      }
    }
    return rv;
  }

  @Override
  public int indexOf(Object o) {
    return current.indexOf(o);
  }

  @Override
  public int lastIndexOf(Object o) {
    return current.lastIndexOf(o);
  }

  @Override
  public ListIterator<E> listIterator() {
    return current.listIterator();
  }

  @Override
  public ListIterator<E> listIterator(int index) {
    return current.listIterator(index);
  }

  @Override
  public List<E> subList(int fromIndex, int toIndex) {
    return current.subList(fromIndex, toIndex);
  }

  /**
   * Flushblock to the file
   * 
   * @throws Exception
   */
  private void flushBlock() throws Exception {
    if (current.size() == 0) {
      return;
    }
    // The next block starts right after this one: start 0 with 100 rows gives end 99 and a next
    // start of 100.
    int newstart = currentBlock.start + current.size();
    currentBlock.end = currentBlock.start + current.size() - 1;
    writeBlock(currentBlock, current);
    current.clear();

    // Added only after a successful write, so a failed write leaves blocks and current unchanged.
    blocks.add(currentBlock);

    currentBlock = new CacheBlock(newstart, -1);
  }

  /**
   * Write a block to the disk
   * 
   * @param block
   * @param objvector
   * @throws Exception
   */
  private void writeBlock(CacheBlock block, Vector<E> objvector) throws Exception {
    if (block.written)
      return;
    BufferedOutputStream bfout = null;
    try {

      File file = new File(cacheDir, block.fileName());
      log.debug("Write file " + block.fileName());
      FileOutputStream out = new FileOutputStream(file);
      bfout = new BufferedOutputStream(out);
      ObjectOutputStream objstream = new ObjectOutputStream(bfout);
      objstream.writeObject(objvector);
      // Closing objstream also closes bfout. The extra closes here and in finally are harmless,
      // and finally still closes on error.
      objstream.close();
      bfout.close();
      block.written = true;
    } finally {
      if (bfout != null) {
        bfout.close();
      }
    }
  }

  /**
   * Iterator over all rows, reading blocks back when needed.
   */
  class CacheIterator implements Iterator<E> {
    int cursor = 0;
    int lastReturned = -1;

    @Override
    public boolean hasNext() {
      // size() is recomputed on every call. The iterator walks absolute indexes through get, so
      // blocks are read from disk as reached.
      if (cursor != Vectorcache.this.size()) {
        return true;
      }
      return false;
    }

    @Override
    public E next() {
      E obj = Vectorcache.this.get(cursor);
      this.lastReturned = cursor;
      cursor++;
      return obj;
    }

    @Override
    public void remove() {
      Vectorcache.this.remove(lastReturned);
      if (lastReturned < cursor) {
        cursor--;
      }
      lastReturned = -1;
    }

  }

  /**
   * Find a block which has this row
   */
  private CacheBlock findBlock(int index) {
    // Linear scan. The block held in current is never in this list.
    Iterator<CacheBlock> it = blocks.iterator();
    while (it.hasNext()) {
      CacheBlock bk = it.next();
      if (bk.covers(index)) {
        return bk;
      }
    }
    return null;
  }

  /**
   * Read a block to the current store vector
   */
  private void readBlock(CacheBlock block) throws Exception {
    File file = new File(cacheDir, block.fileName());
    BufferedInputStream bfin = null;
    try {
      bfin = new BufferedInputStream(new FileInputStream(file));
      log.debug("begin read " + block.fileName());
      ObjectInputStream objstream = new ObjectInputStream(bfin);
      // The file must hold a Vector as written by writeBlock.
      Vector<E> readvect = (Vector<E>) objstream.readObject();
      objstream.close();
      bfin.close();

      // if all right
      this.current.clear();
      // current is replaced only after the read succeeds. The caller must have flushed the
      // previous rows.
      current = readvect;
      currentBlock = block;
      // Removed so size() does not count it twice. flushBlock appends it again at the end, so
      // blocks is not ordered by start.
      this.blocks.remove(currentBlock);
    } finally {
      if (bfin != null)
        bfin.close();
    }

  }

  public static void main(String[] args) {
    test1();

  }

  /**
   * Adds and reads 10000 rows with a block size of 100
   */
  public static void test1() {
    Vectorcache lt = new Vectorcache();
    // A small block size makes the 10000 rows spill into 100 files.
    lt.maxBlockRowCount = 100;
    int i = 0;
    Category log = Category.getInstance(Vectorcache.class);
    log.debug("begin add");
    for (i = 0; i < 10000; i++) {
      lt.add(String.valueOf(i) + "个");
    }
    log.debug("begin read");
    // Empty body: iterating alone forces every block to be read back.
    for (Object obj : lt) {
    }
    log.debug("end read");

  }

  public int getMaxblockrowcount() {
    return maxBlockRowCount;

  }

  public void setMaxblockrowcount(int maxblockrowcount) {
    this.maxBlockRowCount = maxblockrowcount;
  }

  public E lastElement() {

    // With nothing flushed, the last row is currentBlock.end, or null when empty.
    if (blocks.size() == 0) {
      if (currentBlock.end < 0)
        return null;
      return this.get(currentBlock.end);
    }

    CacheBlock lst = blocks.lastElement();
    // blocks is not ordered by start, and current may hold an earlier block read back or be empty
    // after a flush, so use the non-empty block that starts latest.
    for (CacheBlock bk : blocks)
      if (bk.start > lst.start)
        lst = bk;
    if (current.size() > 0 && currentBlock.start > lst.start) {
      lst = currentBlock;
    }

    return this.get(lst.end);

  }

  /**
   * Only the directory path is stored, not the row files, so a deserialised copy needs that
   * directory to still exist.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.writeInt(maxBlockRowCount);
    out.writeObject(current);
    out.writeObject(currentBlock);
    out.writeObject(blocks);
    out.writeObject(cacheDir.getAbsolutePath());
  }

  /**
   * Fields must be read in the same order writeObject wrote them.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    maxBlockRowCount = in.readInt();
    current = (Vector<E>) in.readObject();
    currentBlock = (CacheBlock) in.readObject();
    blocks = (Vector<CacheBlock>) in.readObject();
    String path = (String) in.readObject();
    cacheDir = new File(path);
  }
}
