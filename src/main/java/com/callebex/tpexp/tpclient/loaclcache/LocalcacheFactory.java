/*
 * Searches a Lucene index on disk and copies the matching documents into a table model. buildQuery
 * turns the search text into one required clause per token, and each clause matches a prefix in
 * any searchable or pinyin field. doSearch runs the query, filters the hits by exact-value
 * conditions in matchWheres, and appends rows until maxhits rows are reached. Errors are logged
 * and not thrown, so a failed search simply leaves the result with the rows added so far.
 */
package com.callebex.tpexp.tpclient.loaclcache;

import com.callebex.np.communicate.NVPair;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * 带索引缓存(lucene)的检索
 */
public class LocalcacheFactory {
	static Category logger=Category.getInstance(LocalcacheFactory.class);

	/**
	 * "."转成空格,使编码能按段检索
	 */
	public static String dot2space(String s) {
		// Example: "10.02.3" becomes "10 02 3", which the analyzer splits into three tokens, one
		// per segment.
		return s.replace('.', ' ');
	}

	/**
	 * 在索引目录中检索,每个词须以前缀匹配某个可检索字段或拼音字段;
	 * wheres中是模型字段的,按存储值相等过滤。结果加入result,最多maxhits行
	 */
	public static void doSearch(File indexdir, DBTableModel result, String searchtext,
			HashMap<String,String> searchablecols, HashMap<String,String> chinesecols,
			int maxhits, Vector<NVPair> wheres) {
		IndexReader reader=null;
		IndexSearcher searcher=null;
		try {
			FSDirectory directory=FSDirectory.open(indexdir);
			// A missing index is not an error; the result is left unchanged.
			if(!IndexReader.indexExists(directory)) return;
			reader=IndexReader.open(directory);
			searcher=new IndexSearcher(reader);
			// A null search text is treated as empty, which yields a match-all query.
			Query query=buildQuery(searchtext==null ? "" : searchtext, searchablecols, chinesecols);
			// Asks for every document (at least 1, as search needs a positive count), because
			// wheres filtering may reject hits and maxhits must still be reachable.
			ScoreDoc[] hits=searcher.search(query, Math.max(1, reader.maxDoc())).scoreDocs;
			// The limit counts all rows in result, including any it held before this call.
			for(int i=0;i<hits.length && result.getRowCount()<maxhits;i++){
				Document doc=searcher.doc(hits[i].doc);
				if(!matchWheres(doc, result, wheres)) continue;
				int row=result.getRowCount();
				result.appendRow();
				for(DBColumnDisplayInfo col : result.getDisplaycolumninfos()){
					String colname=col.getColname();
					// Stored field names are looked up in lower case, whatever the case of the
					// model's column name.
					String v=doc.get(colname.toLowerCase());
					if(v!=null) result.setItemValue(row, colname, v);
				}
				result.setdbStatus(row, 0);
			}
		} catch (Exception e) {
			logger.error("error", e);
		} finally {
			try {
				// The searcher is closed before the reader it wraps.
				if(searcher!=null) searcher.close();
				if(reader!=null) reader.close();
			} catch (Exception e) {
				logger.error("error", e);
			}
		}
	}

	static Query buildQuery(String searchtext, HashMap<String,String> searchablecols,
			HashMap<String,String> chinesecols) throws Exception {
		Vector<String> fields=new Vector<String>(searchablecols.keySet());
		// Chinese columns are searched through a companion field named with the suffix "_py".
		for(String col : chinesecols.keySet()) fields.add(col+"_py");
		BooleanQuery query=new BooleanQuery();
		StandardAnalyzer analyzer=new StandardAnalyzer(Version.LUCENE_31);
		TokenStream ts=analyzer.tokenStream("", new StringReader(dot2space(searchtext)));
		CharTermAttribute term=ts.addAttribute(CharTermAttribute.class);
		ts.reset();
		// Example: "ab cd" gives MUST(prefix ab in any field) AND MUST(prefix cd in any field);
		// StandardAnalyzer lower-cases the tokens.
		while(ts.incrementToken()){
			BooleanQuery one=new BooleanQuery();
			for(String field : fields){
				one.add(new PrefixQuery(new Term(field, term.toString())), BooleanClause.Occur.SHOULD);
			}
			query.add(one, BooleanClause.Occur.MUST);
		}
		ts.end();
		ts.close();
		// Text that yields no tokens, such as "" or only punctuation, matches every document.
		if(query.clauses().size()==0) return new MatchAllDocsQuery();
		return query;
	}

	static boolean matchWheres(Document doc, DBTableModel result, Vector<NVPair> wheres) {
		if(wheres==null) return true;
		for(NVPair nv : wheres){
			// Conditions on names that are not columns of the result model are skipped.
			if(result.getColumnindex(nv.getName())<0) continue;
			String v=doc.get(nv.getName().toLowerCase());
			// A missing field counts as "", so a condition with an empty value matches documents
			// without that field.
			if(!nv.getValue().equals(v==null ? "" : v)) return false;
		}
		return true;
	}
}
