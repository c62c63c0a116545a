/*
 * A Vector that stores rows in fixed-size blocks and swaps closed blocks out to files in cacheDir.
 * If maxBlockRowCount is Integer.MAX_VALUE, the methods use only currentRows and no blocks.
 * Otherwise add fills currentRows until it holds maxBlockRowCount rows, moves the full block into
 * blocks and loadedBlocks, and starts a new current block. evictBlocks writes loaded blocks to
 * swap files named by their row range, and get reads them back on demand. A block's index in
 * blocks is its key in loadedBlocks; a missing key means its rows exist only on disk.
 */
package com.callebex.npserver.rptcenter.vectorcache;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;
import java.util.Vector;

import org.apache.log4j.Category;

//按块把行缓存到磁盘文件的Vector
public class Vectorfilecache<E> extends Vector<E> implements Serializable, Collection<E>, List<E>, RandomAccess
{
	/**
	 * Integer.MAX_VALUE means unbounded: size, get, add, sort and other methods test for it and
	 * then work on currentRows alone.
	 */
	private int maxBlockRowCount=Integer.MAX_VALUE;
    
    static Category logger=Category.getInstance(Vectorfilecache.class);
    /**
     * Upper limit on entries in loadedBlocks, enforced by evictBlocks; readObject resets it to
     * Integer.MAX_VALUE.
     */
    int maxCachedBlocks=Integer.MAX_VALUE;
    //当前使用的数据
    Vector<E> currentRows;
    //当前块
    Block currentBlock;
    Vector<Block> blocks=new Vector<Block>();
    /**
     * Maps a position in blocks to its in-memory rows; an entry is removed once its rows are
     * written to a swap file.
     */
    HashMap<Integer,Vector<E>> loadedBlocks=new HashMap<Integer,Vector<E>>();
    //缓存目录
    private File cacheDir;
    
    public Vectorfilecache(File cachedir,int maxblockrowcount){
    	super();
    	currentRows=new Vector<E>();
    	this.cacheDir=cachedir;
    	this.maxBlockRowCount=maxblockrowcount;
    	currentBlock=new Block(0,-1);
    	
    }
    
	@Override
	public int size() {
		// Adds up closed block lengths from their ranges without reading any file; for example,
		// two closed blocks of 100 rows plus 30 current rows give 230.
		if(maxBlockRowCount==Integer.MAX_VALUE){
			return currentRows.size();
		}
		int size=currentRows.size();
		for(Block block:blocks){
			size=size+block.length();
		}
		
		return size;
	}

	@Override
	public boolean isEmpty() {
		if(maxBlockRowCount==Integer.MAX_VALUE){
			return currentRows.isEmpty();
		}
		else {
			if(this.size()==0){
				return true;
			}
			return false;
		}
		
		
	}

	@Override
	public boolean contains(Object o) {
		// Goes through ElementIterator, so swapped-out blocks are read back from disk along the
		// way.
		for(E e:this){
			if(o==null?e==null:o.equals(e)){
				return true;
			}
		}
		return false;
	}

	@Override
	public Iterator<E> iterator() {
		   return new ElementIterator();
	}

	@Override
	public Object[] toArray() {
		return toArray(new Object[0]);
	}

	@Override
	public <T> T[] toArray(T[] a) {
		//所有块的行
		Vector<E> all=new Vector<E>();
		for(E e:this){
			all.add(e);
		}
		return all.toArray(a);
	}

	@Override
	public boolean add(E e) {
		if(maxBlockRowCount==Integer.MAX_VALUE){
			return currentRows.add(e);
		}
		currentRows.add(e);
		if(currentBlock==null){
			int a=3;
		}
		// end is an absolute row index; a current block starting at 200 has end 200 after its
		// first row.
		currentBlock.end=currentBlock.start+currentRows.size()-1;
		// With maxBlockRowCount 100, the 100th add sets end to 99, stores block 0-99 at index 0,
		// and starts Block(100,-1).
		if(currentRows.size()>=this.maxBlockRowCount){
			Block nextBlock=new Block(currentBlock.end+1,-1);
			
			int blockindex=blocks.size();
			blocks.add(currentBlock);
			// The full vector stays loaded under its index, and currentRows becomes a fresh vector
			// so the stored one is not touched.
			loadedBlocks.put(blockindex, currentRows);
			currentBlock=nextBlock;
			currentRows=new Vector<E>();
			// The block just closed is exempt, so it stays in memory.
			this.evictBlocks(blockindex);
			
		}
		return true;
	}
	//把已加载的块写到磁盘,直到不超过缓存块数,noevictindex块除外
	private void evictBlocks(int noevictindex){
		// Each pass writes every loaded block except noevictindex; a failed write is printed and
		// that block stays loaded.
		while (loadedBlocks.size()>this.maxCachedBlocks){
			for(int i=0;i<blocks.size();i++){
				if(i==noevictindex)continue;
				Vector<E> rows=loadedBlocks.get(i);
				if(rows==null)continue;
				Block info=blocks.get(i);
				try {
					writeBlock(info,rows);
					loadedBlocks.remove(i);
					rows.clear();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	@Override
	public boolean remove(Object o) {
		return currentRows.remove(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return this.currentRows.containsAll(c);
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		// Each row goes through add so blocks are split as usual; the return value is true for any
		// non-empty c.
		for(E e:c){
			add(e);
		}
		return !c.isEmpty();
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		return this.currentRows.addAll(index,c);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return this.currentRows.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return this.currentRows.retainAll(c);
	}

	@Override
	public void clear() {
		// Only in-memory state is reset; swap files already written stay in cacheDir, and row
		// numbering restarts at 0.
		this.currentRows.clear();
		blocks.clear();
		loadedBlocks.clear();
		currentBlock=new Block(0,-1);
	}

	@Override
	public E get(int pos) {
		if(maxBlockRowCount==Integer.MAX_VALUE){
			return currentRows.get(pos);
		}
		if(currentBlock==null)
		{
			int a=3;
			return null;
		}
		// The current block is not in blocks, so it is checked separately.
		if(currentBlock.covers(pos)){
			return currentRows.get(pos-currentBlock.start);
		}
		else {
			// Linear scan for the owning block. With blocks of 100 rows, pos 250 falls in block
			// 200-299 at index 2 and returns its row 50. A block not in memory is read from its
			// file, registered, and protected from the eviction that follows; a read error or a
			// pos outside every block gives null.
			for(int i=0;i<blocks.size();i++){
				Block blockinfo=blocks.get(i);
				if(blockinfo.covers(pos)){
					Vector<E> rows=loadedBlocks.get(i);
					if(rows!=null){
						return rows.get(pos-blockinfo.start);
					}
					try {
						rows=readBlock(blockinfo);
					} catch (Exception e) {
						logger.error("error", e);
						return null;
					}
					loadedBlocks.put(i,rows);//加载
					this.evictBlocks(i);
					if(pos-blockinfo.start>rows.size()-1){
						int a=3;
					}
					return rows.get(pos-blockinfo.start);
				}
			}
		}
		return null;
	}

	@Override
	public E set(int index, E e) {
		// A row of a closed block is set in its loaded rows, as sort does; get loads the block first.
		if(maxBlockRowCount!=Integer.MAX_VALUE&&!currentBlock.covers(index)){
			for(int i=0;i<blocks.size();i++){
				Block blockinfo=blocks.get(i);
				if(blockinfo.covers(index)){
					get(index);
					return loadedBlocks.get(i).set(index-blockinfo.start,e);
				}
			}
		}
		// In unbounded mode currentBlock.start is 0, so index is used unchanged.
		return this.currentRows.set(index-currentBlock.start, e);
	}

	@Override
	public void add(int index, E e) {
		this.currentRows.add(index,e);
	}

	@Override
	public E remove(int index) {
		if(maxBlockRowCount==Integer.MAX_VALUE){
			return this.currentRows.remove(index);
		}
		// The row's block is found as in set and ends one row earlier; every later block moves down
		// one row, and the swap file of one not loaded is renamed to match.
		Block owner=currentBlock;
		Vector<E> rows=currentRows;
		for(int i=0;i<blocks.size();i++){
			if(blocks.get(i).covers(index)){
				get(index);
				owner=blocks.get(i);
				rows=loadedBlocks.get(i);
			}
		}
		// The offset is taken before end is reduced, while owner.start is still the row's block
		// start.
		E result=rows.remove(index-owner.start);
		owner.end--;
		for(int i=0;i<blocks.size();i++){
			Block blockinfo=blocks.get(i);
			// The file name is taken before the shift, so the swap file of an unloaded block is
			// renamed from its old range to its new one; removing a row from block 0-99 turns
			// 100-199.swap into 99-198.swap.
			if(blockinfo.start>owner.start){
				File file=new File(cacheDir,blockinfo.fileName());
				blockinfo.start--;
				blockinfo.end--;
				if(loadedBlocks.get(i)==null){
					file.renameTo(new File(cacheDir,blockinfo.fileName()));
				}
			}
		}
		// The current block lies after every closed block, so it moves down unless it held the
		// removed row.
		if(currentBlock!=owner){
			currentBlock.start--;
			currentBlock.end--;
		}
		return result;
	}

	@Override
	public int indexOf(Object o) {
		return this.currentRows.indexOf(o);
	}

	@Override
	public int lastIndexOf(Object o) {
		return this.currentRows.lastIndexOf(o);
	}

	@Override
	public ListIterator<E> listIterator() {
		return this.currentRows.listIterator();
	}

	@Override
	public ListIterator<E> listIterator(int index) {
		return this.currentRows.listIterator(index);
	}

	@Override
	public List<E> subList(int fromIndex, int toIndex) {
		return this.currentRows.subList(fromIndex, toIndex);
	}
	//块的行范围,end<0表示块为空
	class Block implements Serializable
	{
		int start;
		int end;
		boolean written=false;
		public Block(int start,int end)
		{
			this.start=start;
			this.end=end;
		}
		public String fileName()
		{
			// Swap files are found again only through this name, so start and end must match the
			// range used when the file was written.
			return start+"-"+end+".swap";
		}
		
		public int length()
		{
			// Blocks with end below 0 are empty; otherwise block 100-199 has length 100.
			if(end<0){
				return 0;
			}
			return end-start+1;
		}
		public String toString()
		{
			return start+"---"+end;
		}
		public boolean covers(int pos)
		{
			if(end<0){
				return false;
			}
			if((pos>=start)&&(pos<=end))
			{
				return true;
			}
			return false;
		}
	}
	private void writeBlock(Block block,Vector<E> rows) throws Exception
	{
		BufferedOutputStream bos=null;
		try
		{
			File file=new File(cacheDir,block.fileName());
			logger.debug("Write file "+block.fileName());
			// The rows are Java-serialized into the file named by the range, replacing any file
			// with that name; written is set only after both closes succeed.
			bos=new BufferedOutputStream(new FileOutputStream(file),1<<20);//缓冲区1M
			ObjectOutputStream oos=new ObjectOutputStream(bos);
			oos.writeObject(rows);
			oos.close();
			bos.close();
			
			block.written=true;
		}
		finally
		{
			if(bos!=null)
			{
				bos.close();
			}
		}
	}
	

	private void writeBlockNio(Block block,Vector<E> rows) throws Exception
	{
		FileOutputStream fos=null;
		try
		{
			// Serializes into memory first, then hands the whole byte array to a single channel
			// write.
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			ObjectOutputStream oos=new ObjectOutputStream(bos);
			oos.writeObject(rows);
			oos.close();
			bos.close();
			byte[] data=bos.toByteArray();
			ByteBuffer buffer=ByteBuffer.wrap(data);
			File file=new File(cacheDir,block.fileName());
			logger.debug("Write file channel"+block.fileName());
			fos=new FileOutputStream(file);
			fos.getChannel().write(buffer);
			fos.getChannel().close();
			fos.close();
			fos.close();
			buffer.clear();
			block.written=true;
		}finally
		{
			if(fos!=null)
			{
				fos.close();
			}
		}
	}
	class ElementIterator implements Iterator<E>
	{
		  int cursor = 0;
		  int lastReturned = -1;
        public boolean hasNext()
        {
	        // size() is called on every check, so rows added during iteration extend the walk.
	        if(cursor!=size())
	        {
	        	return true;
	        }
	        else
	        {
	        	return false;
	        }
        }
        public E next()
        {
        	// Goes through get, so moving into a swapped block can trigger a file read and an
        	// eviction.
        	E result=get(cursor);
			lastReturned=cursor++;
			return result;
        }
		@Override
		public void remove() {
			// The outer remove shifts later rows down one place, so the cursor steps back to avoid
			// skipping the row that moved into lastReturned.
			Vectorfilecache.this.remove(lastReturned);
			if(lastReturned<cursor)
			cursor--;
			lastReturned=-1;
			
		}
	}
	private Vector<E> readBlock(Block block) throws Exception 
	{
		File file=new File(cacheDir,block.fileName());
		
		FileInputStream fis=null;
	
		try
		{
			// The array is sized to the file length and filled by a single channel read before
			// deserialization.
			byte[] data=new byte[(int)file.length()];
			logger.debug("begin read "+block.fileName());
			fis=new FileInputStream(file);
			ByteBuffer buffer=ByteBuffer.wrap(data);
			
			fis.getChannel().read(buffer);
			fis.getChannel().close();
			fis.close();
			fis.close();
			
			ByteArrayInputStream bais=new ByteArrayInputStream(data);
			ObjectInputStream ois=new ObjectInputStream(bais);
			Vector<E> rows=(Vector<E>)ois.readObject();
			ois.close();
			bais.close();
			return rows;
			
		}finally
		{
			if(fis!=null)
			{
				fis.close();
			}
		}
	}
	
	public int getMaxblockrowcount() {
		return maxBlockRowCount;
	}
	/**
	 * Sorts across every block: the rows are read in order, sorted, and written back block by
	 * block; swapped blocks are loaded for this and stay loaded.
	 */
	@Override
	public synchronized void sort(Comparator<? super E> c) {
		if(maxBlockRowCount==Integer.MAX_VALUE){
			currentRows.sort(c);
			return;
		}
		// Every row is copied into one in-memory vector for the sort.
		Vector<E> all=new Vector<E>();
		for(E e:this){
			all.add(e);
		}
		all.sort(c);
		// Block ranges and lengths do not change; each slot takes the sorted value at its absolute
		// position, so row r of block 100-199 receives all[100+r].
		for(int i=0;i<blocks.size();i++){
			Block blockinfo=blocks.get(i);
			get(blockinfo.start);//未加载的块读入
			Vector<E> rows=loadedBlocks.get(i);
			for(int r=0;r<rows.size();r++){
				rows.set(r,all.get(blockinfo.start+r));
			}
		}
		for(int r=0;r<currentRows.size();r++){
			currentRows.set(r,all.get(currentBlock.start+r));
		}
	}
	@Override
	public E lastElement()
	{
		
		if(this.maxBlockRowCount==Integer.MAX_VALUE){
			return currentRows.lastElement();
		}
		if(blocks.size()==0){
			if(currentBlock.end<0){
				return null;
			}
			return this.get(currentBlock.end);
		}
		// The current block wins only when it holds rows and starts after the last closed block;
		// otherwise the last closed block's end is used, and get may load it from disk.
		Block lastBlock=blocks.lastElement();
		if(currentBlock.end>=0){
			if(currentBlock.start>lastBlock.start){
				lastBlock=currentBlock;
			}
		}
		return this.get(lastBlock.end);
	}
	private void writeObject(java.io.ObjectOutputStream out) throws IOException { 
		// The order here must match readObject. Only the ranges of swapped blocks are stored, not
		// their rows, so their swap files must still be in cacheDir when the object is read back.
		out.writeInt(maxBlockRowCount);
		out.writeObject(currentRows);
		out.writeObject(currentBlock);
		out.writeObject(blocks);
		out.writeObject(loadedBlocks);
		if(this.cacheDir==null){
			// A null cacheDir is stored as an empty string, which readObject turns back into null.
			out.writeObject("");
		}
		else {
			out.writeObject(this.cacheDir.getAbsolutePath());
		}
		
	}
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException
	{ 
		maxBlockRowCount=in.readInt();
		currentRows=(Vector<E>) in.readObject();
		currentBlock=(Block) in.readObject();
		blocks=(Vector<Block>) in.readObject();
		loadedBlocks=(HashMap<Integer,Vector<E>>) in.readObject();
		// maxCachedBlocks is not in the stream, so it is reset to the field's default.
		maxCachedBlocks=Integer.MAX_VALUE;
		String path=(String) in.readObject();
		if(path!=null&&path.length()>0)
		{
			this.cacheDir=new File(path);
		}
		else {
			this.cacheDir=null;
		}
		if(maxBlockRowCount!=Integer.MAX_VALUE){
			if(currentBlock==null){
				int a=3;
			}
		}
	}
	
	
	public static void main(String[] args)
	{
	}
	
	
	//把所有已加载的块写到磁盘并释放内存
	public void pressMemory()
	{
			for(int i=0;i<this.blocks.size();i++)
			{
				Block blockinfo=blocks.get(i);
				Vector<E> rows=loadedBlocks.get(i);
				if(rows==null)
				{
					continue;
				}
				try {
					
					// Uses the in-memory serialization path, unlike evictBlocks.
					writeBlockNio(blockinfo,rows);
					// Released only once written, so a failed write keeps the rows in memory.
					loadedBlocks.remove(i);
					rows.clear();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
	}
	
}
