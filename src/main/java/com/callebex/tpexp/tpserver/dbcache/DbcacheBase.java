/*
 * Builds and searches a Lucene full-text index over one database table, keeping a separate index
 * directory for each account set under the server's "dbcache" action directory. buildIndex selects
 * every model column from the table, filtered by account set when the cache is split that way, and
 * turns each row into one document through addRow. doSearch reads the same directory and fills a
 * structure copy of the model. The configuration (name, table, columns, searchable and pinyin
 * column maps, account-set flag) goes to and from JSON through togson and createFromgson; index
 * contents are not part of it.
 */
package com.callebex.tpexp.tpserver.dbcache;

import com.google.gson.Gson;
import com.callebex.np.communicate.NVPair;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.pinyin.PinyinHelper;
import com.callebex.npserver.server.sysproc.CurrentappHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlgen.OracleSqlUtils;
import com.callebex.tpexp.tpclient.actionsetup.DbcacheSaveclass;
import com.callebex.tpexp.tpclient.component.SaveableDbcolinfo;
import com.callebex.tpexp.tpclient.loaclcache.LocalcacheFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 *根据一个模型创建cache
 */
public class DbcacheBase{
	//缓存名称
	protected String cachename;
	
	//用于建立索引的基础数据模型
	protected DBTableModel dbmodel;

	//缓存依赖的表名称,目前必须是单表
	protected String tablename;
	
	//是否按照账套分散,1分散,0不分散
	protected String disaccset;
	
	//需要加入索引的字段
	protected HashMap<String,String> searchablecols;
	
	//需要加入拼音的字段
	protected HashMap<String,String> chinesecols;
	
	Category logger=Category.getInstance(DbcacheBase.class);
	/**
	 * Resolved once per instance; buildIndex and doSearch both build paths under this directory,
	 * so they find the same index.
	 */
	File cacheDir=CurrentappHelper.getServeractiondir("dbcache");
	
	public DbcacheBase(String cachename, String disaccset, DBTableModel dbmodel,
			String tablename,
			HashMap<String,String> searchablecols, HashMap<String,String> chinesecols) {
		super();
		this.cachename = cachename;
		this.dbmodel = dbmodel;
		this.tablename = tablename;
		this.disaccset=disaccset;
		this.searchablecols = searchablecols;
		this.chinesecols = chinesecols;
	}

	/**
	 * 根据指定的账套重建缓存
	 */
	public void buildIndex(Connection con,String accountsetid) throws Exception {
		logger.info("正在更新缓存\""+cachename+"\"");
		ResultSet rs=null;
		IndexWriter writer=null;
		try {
			SqlSelect select=buildSelect();
				// The filter is applied only when disaccset is "1" and a non-empty id is given. In
				// every other case accountsetid becomes "0". For example, disaccset "1" with an
				// empty id writes to the "账套0" directory.
				if(disaccset.equals("1") && accountsetid != null && !accountsetid.equals(""))
					select.where("accountsetid", accountsetid);
				//不区分账套或未指定账套时,使用0号账套
				else accountsetid="0";
				rs=SqlapiFactory.getDefault().execSelect(con, select);
				// The path is cacheDir + "\\账套" + id, with cachename as the child directory;
				// doSearch must build the identical string or it will not find this index.
				File d=new File(this.cacheDir+"\\账套"+accountsetid,cachename);
				d.mkdirs();
		        FSDirectory directory = FSDirectory.open(d);
		        StandardAnalyzer analyzer = new StandardAnalyzer(Version.LUCENE_31);
		        IndexWriterConfig iwConfig = new IndexWriterConfig(Version.LUCENE_31,analyzer);
		        // CREATE discards any index already in the directory, so each build replaces the
		        // whole cache instead of appending to it.
		        iwConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
		        writer=new IndexWriter(directory,iwConfig);
		        while(rs.next()){
		        	this.addRow(writer, rs);
		        }
		        
		} catch (Exception e) {
			logger.error("Error",e);
			// The exception is logged and then rethrown, so the request processor can still report
			// the failure. The finally block closes the writer, which commits the documents. If
			// the failure came before the writer was opened, only the result set is closed.
			throw e;
		}finally{
			if(rs != null)rs.close();
			if(writer != null)writer.close();
		}
	}
	/**
	 * 向IndexWriter中添加一行数据
	 * @param writer
	 * @throws Exception
	 */
	void addRow(IndexWriter writer,ResultSet rs) throws Exception{
		Document doc=new Document();
		String colname;
		String colvalue;
		String colkind="";
		ResultSetMetaData md=rs.getMetaData();
		for(int rpt=1;rpt<=md.getColumnCount();rpt++){
			colvalue="";
			// Names are lowercased, so keys in searchablecols and chinesecols must also be
			// lowercase to match.
			colname=md.getColumnName(rpt).toLowerCase();

			//取字段类型
			try {
				colkind=OracleSqlUtils.getColumntype(md.getColumnType(rpt));
			} catch (Exception e1) {
				//遇到不认识的类型抛出的异常,跳过该字段
				continue;
			}
			try {
				colvalue=rs.getString(colname);
			} catch (Exception e) {
				logger.error(colname+" error",e);
				continue;
			}
			// A null value adds no field, so the document simply lacks that column.
			if(colvalue == null) continue;
			if(colkind.equalsIgnoreCase("date") && colvalue.length()>19) {
				// Keeps the first 19 characters, so a 21-character date string loses its last 2.
				colvalue=colvalue.substring(0,19);
			}
			//可检索的字段先将"."转成空格再建索引
			if(searchablecols.get(colname) == null) {
				// Stored but not indexed: the value comes back with a hit but cannot be matched by
				// search text.
				doc.add(new Field(colname, colvalue, Field.Store.YES, Field.Index.NO));
			}else{
				colvalue=LocalcacheFactory.dot2space(colvalue);
				// The dot-to-space value is both indexed and stored, so search results return the
				// converted text.
				doc.add(new Field(colname, colvalue, Field.Store.YES, Field.Index.ANALYZED));
			}
			//构造拼音
			if(chinesecols.get(colname) != null) {
				// For a column that is also searchable, colvalue has already had its dots
				// converted at this point. The field name gets a suffix, for example cnname
				// becomes cnname_py.
				String pinyin=PinyinHelper.tranFirstpinyin(colvalue);
				pinyin=LocalcacheFactory.dot2space(pinyin);
				doc.add(new Field(colname+"_py", pinyin, Field.Store.YES, Field.Index.ANALYZED));
			}
		}
		// One document is added per row, even when every column was skipped.
		writer.addDocument(doc);
	}
	
	/**
	 * 根据设计信息产生一条select语句
	 * @return
	 */
	private SqlSelect buildSelect(){
		SqlSelect select=new SqlSelect(tablename);
		// Lists every model column by DB name, in model order, with no condition; buildIndex adds
		// the accountsetid filter afterwards.
		for(int rpt=0;rpt<dbmodel.getColumnCount();rpt++){
			String colname=dbmodel.getColumnDBName(rpt);
			//根据设计信息，产生所有字段的select语句
			select.column(colname);
		}
		return select;
	}

	/**
	 * 在指定账套的缓存中检索
	 * @return
	 */
	public synchronized DBTableModel doSearch(String searchtext,int maxhits,
			Vector<NVPair> wheres, String accountsetid) {
		// accountsetid is used unchanged here, so callers must pass "0" for caches that are not
		// split by account set, matching where buildIndex wrote.
		File d=new File(this.cacheDir+"\\账套"+accountsetid,cachename);
		// Hits go into a fresh structure copy, not into the shared dbmodel.
		DBTableModel result=dbmodel.copyStruct();
		LocalcacheFactory.doSearch(d, result, searchtext, searchablecols,
				chinesecols, maxhits, wheres);
		return result;
	}
	
	/**
	 * 将缓存设置项转成json，
	 * 并不包含索引信息
	 * @see DbcacheFactory
	 * @return
	 */
	public String togson(){
		DbcacheSaveclass savecls=new DbcacheSaveclass();
		savecls.cachename=this.cachename;
		savecls.tablename=this.tablename;
		savecls.disaccset=this.disaccset;
		// Columns are saved through SaveableDbcolinfo; the two column maps are assigned as they
		// are.
		for(DBColumnDisplayInfo col : dbmodel.getDisplaycolumninfos()) {
			SaveableDbcolinfo sinfo=SaveableDbcolinfo.createFromdbcolinfo(col);
			savecls.cols.add(sinfo);
		}
		savecls.searchablecols=this.searchablecols;
		savecls.chinesecols=this.chinesecols;
		Gson g=new Gson();
		return g.toJson(savecls);
	}
	
	/**
	 * 从gson还原缓存配置,并不包含缓存内容,缓存内容需要单独建立
	 * @see DbcacheFactory
	 * @return
	 */
	public static DbcacheBase createFromgson(String gson){
		Gson g=new Gson();
		DbcacheSaveclass sv=g.fromJson(gson, DbcacheSaveclass.class);
		Vector<DBColumnDisplayInfo> dbcols=new Vector<DBColumnDisplayInfo>();
		for(SaveableDbcolinfo col : sv.cols) {
			dbcols.add(col.toDbcolinfo());
		}
		DBTableModel dbmodel=new DBTableModel(dbcols);
		// The result is always a plain DbcacheBase, so a subclass such as SystableDbcache comes
		// back as the base type.
		return new DbcacheBase(sv.cachename, sv.disaccset, dbmodel, sv.tablename,
				sv.searchablecols, sv.chinesecols);
	}

	public String getCachename() {
		return this.cachename;
	}

	public DBTableModel getDbmodel() {
		return dbmodel;
	}
	
	public String getTablename() {
		return tablename;
	}

	public HashMap<String, String> getSearchablecols() {
		return searchablecols;
	}

	public HashMap<String, String> getChinesecols() {
		return chinesecols;
	}
	
	public String getDisaccset() {
		return disaccset;
	}
}
