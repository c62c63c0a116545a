/*
 * Fetches a product's notices from the ops service and stores them locally. getRemoNotices reads
 * the registration code, calls PmsWsStub.getNotices, and for each notice calls saveNotice for the
 * database rows. It then calls saveFile and saveAttachs to write the Base64 html, css, images and
 * attachments under the notice directory. All inserts share one connection, committed once after
 * the loop and rolled back on any exception. Files already written stay on disk after a rollback.
 */
package com.callebex.tpexp.tpserver.pms.notice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.pinyin.PinyinHelper;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npserver.server.sysproc.CurrentappHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpserver.pms.registry.RegistryApi;
import com.callebex.tpexp.tpserver.pms.util.TimeHelper;
import com.callebex.tpexp.tpserver.pms.ws.PmsWsStub;
import com.callebex.tpexp.tpserver.server.SequenceService;
import com.sun.org.apache.xml.internal.security.utils.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Category;

public class NoticeRecService extends RequestProcessorAdapter {
	Category logger = Category.getInstance(NoticeRecService.class);

	/**
	 * 获取远程通知
	 * 
	 * @throws Exception
	 * 
	 */
	public void getRemoNotices(String productcode) throws Exception {
		if (productcode == null || productcode.length() == 0)
			return;
		Connection con = null;
		try {
			logger.info("--->not:根据产品编码,读取注册表开始");
			String regcode = RegistryApi.read(productcode, "regcode");
			if (regcode == null || regcode.length() == 0)
				return;
			// Uppercasing makes registry values in either case yield the same request.
			regcode = regcode.toUpperCase();
			logger.info("--->not:读取注册表值:[" + regcode + "]结束");

			logger.info("--->not:调用运维服务获取通知开始");
			JSONObject getDataObj = new JSONObject();
			getDataObj.put("regcode", regcode);
			String noticeret = PmsWsStub.getNotices(getDataObj.toJSONString());
			logger.info("--->not:调用运维服务获取通知结束");

			// A reply of two characters or fewer, such as "{}", counts as no notices. This check
			// runs before a connection is taken.
			if (noticeret == null || noticeret.length() <= 2)
				return;

			// Every saveNotice call uses this connection, and the single commit after the loop
			// makes the batch all-or-nothing in the database.
			con = this.getConnection();

			logger.info("--->not:解析从运维取回的通知开始");
			JSONObject jsonret = JSONObject.parseObject(noticeret);
			JSONArray jarr = JSONArray.parseArray(jsonret.getString("notices"));
			// A missing "notices" field gives null. Returning here skips the commit, and finally
			// still closes the connection.
			if (jarr == null)
				return;
			for (int i = 0; i < jarr.size(); i++) {
				logger.info("--->not:处理第" + (i + 1) + "条通知开始");
				JSONObject jo = jarr.getJSONObject(i);
				String title = jo.getString("title");
				logger.info("--->not:第" + (i + 1) + "条通知标题:" + title);
				String senddate = jo.getString("senddate");
				String importance = jo.getString("importance");
				String sender = jo.getString("sender");

				String filegroupid = jo.getString("filegroupid");
				String summary = jo.getString("summary");
				logger.info("--->not:保存第" + (i + 1) + "条通知数据开始");
				// Rows are inserted before this notice's files. A failing insert stops the loop,
				// but files from earlier notices remain.
				saveNotice(con, title, senddate, importance, sender, filegroupid, summary, productcode); // 保存通知
				logger.info("--->not:保存第" + (i + 1) + "条通知数据结束");

				logger.info("--->not:保存第" + (i + 1) + "条通知html开始");
				String html = jo.getString("html");
				// The literal "\\n" is a backslash followed by n, so this strips that
				// two-character sequence rather than real newlines. A missing html field fails
				// here and rolls back all notices.
				html = html.replace("\\n", "");
				saveFile("html", title, html, senddate);
				logger.info("--->not:保存第" + (i + 1) + "条通知html结束");

				logger.info("--->not:保存第" + (i + 1) + "条通知css开始");
				String css = jo.getString("css");
				css = css.replace("\\n", "");
				// css always goes to css/index.css, so each notice overwrites it and the last one
				// wins.
				saveFile("css", "", css, "");
				logger.info("--->not:保存第" + (i + 1) + "条通知css结束");

				logger.info("--->not:保存第" + (i + 1) + "条通知图片和附件开始");
				String strimgs = jo.getString("imgs");
				JSONArray imgfilearr = JSONArray.parseArray(strimgs);
				// saveAttachs returns at once for a null or empty array, so notices without images
				// or files pass through.
				saveAttachs(imgfilearr, filegroupid, "img");

				String strfiles = jo.getString("files");
				JSONArray  attachfilearr = JSONArray.parseArray(strfiles);
				saveAttachs(attachfilearr, filegroupid, "attach");
				logger.info("--->not:保存第" + (i + 1) + "条通知图片和附件结束");
				
				logger.info("--->not:处理第" + (i + 1) + "条通知结束");
			}
			logger.info("--->not:解析从运维取回的通知结束");
			con.commit();
		} catch (Exception e) {
			// Only rollback and close can throw out of this method. Every other failure is logged
			// and swallowed, so callers cannot tell a failed fetch from an empty one.
			if (con != null)
				con.rollback();
			logger.error(e);
			e.printStackTrace();
		}finally{
			if(con != null) con.close();
			
		}
	}

	// 保存文件
	private void saveFile(String kind, String title, String filebit64, String senddate) throws IOException {
		// Kind "css" targets css/index.css. Kind "html" targets
		// html/<TimeHelper.date2dir(senddate)>/<PinyinHelper.tranFirstpinyin(title),
		// lowercased>.html. Only these two kinds set a target. Decode and write errors are logged,
		// not thrown, so the caller still commits the notice.
		logger.info("--->not:执行:saveFile开始");
		// Empty kind or content returns before any directory or file is created.
		if (kind.length() <= 0 || filebit64.length() <= 0) {
			logger.info("--->not:执行:saveFile结束");
			return;
		}
		String path = getNoticeDir();
		String filepath = path;
		File file = null;
		if ("".equals(kind)) {
		} else if (kind.equals("css")) {
			filepath = path + File.separator + "css";
			File f = new File(filepath);
			if (!f.exists())
				f.mkdirs();
			file = new File(filepath + File.separator + "index.css");
		} else if (kind.equals("html")) {
			filepath = path + File.separator + "html" + File.separator + TimeHelper.date2dir(senddate);
			file = new File(filepath + File.separator + PinyinHelper.tranFirstpinyin(title).toLowerCase() + ".html");
			// The check runs before mkdirs, so a target outside notice/html creates nothing, and
			// the notice row is still saved.
			if (!isInsideDir(new File(path + File.separator + "html"), file)) {
				logger.error("--->not:saveFile:文件路径不在通知目录内:" + title);
				return;
			}
			File f = new File(filepath);
			if (!f.exists())
				f.mkdirs();
		}
		// createNewFile does nothing if the file exists, and FileOutputStream then truncates it.
		// The same title on the same date therefore replaces the older page.
		file.createNewFile();

		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The stream is already open, so if decoding throws, an empty file is left behind.
			out.write(Base64.decode(filebit64.getBytes("utf-8"))); // 将解码后的内容写到输出流
			out.flush();
		} catch (Exception e) {
			logger.error("--->not:saveFile:" + e);
			e.printStackTrace();
		} finally {
			if (out != null)
				out.close(); // 关闭输出流
		}
		logger.info("--->not:执行:saveFile结束");
	}

	/**
	 * Every notice file lives under a notice folder in the directory returned by
	 * CurrentappHelper.guessAppdir().
	 */
	private String getNoticeDir() {
		return CurrentappHelper.guessAppdir().getPath() + File.separator + "notice";
	}

	/**
	 * Canonical paths resolve ".." and symbolic links, and the separator makes only whole
	 * directory names match. With base /app/notice/html, /app/notice/html2/a.html fails and
	 * /app/notice/html/a.html passes.
	 */
	private boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	// 图片和附件
	protected void saveAttachs(JSONArray jaattach, String filegroupid, String kind) throws IOException {
		// Kind "img" writes img/<attachname> using the name as given. Kind "attach" writes
		// attach/<filegroupid>/<PinyinHelper.tranFirstpinyin(attachname)>. Only these kinds set a
		// target. An entry that fails the directory check or decoding is logged and skipped, and
		// the loop continues.
		logger.info("--->not:执行:saveAttachs开始");
		// Returns without the end log when nothing is to be written.
		if (jaattach == null || jaattach.size() == 0)
			return;
		String path = getNoticeDir();
		String filepath = path;
		for (int i = 0; i < jaattach.size(); i++) {
			JSONObject jo = jaattach.getJSONObject(i);
			String attachname = jo.getString("attachname");
			String attachfile = jo.getString("attachfile");
			File file = null;
			if ("".equals(kind)) {
			} else if (kind.equals("img")) {
				// filepath is rebuilt for every entry, so no value carries over from the previous
				// one.
				filepath = path + File.separator + "img";
				file = new File(filepath + File.separator + attachname);
				if (!isInsideDir(new File(filepath), file)) {
					logger.error("saveAttachs:文件路径不在通知目录内:" + attachname);
					continue;
				}
				File f = new File(filepath);
				if (!f.exists())
					f.mkdirs();
			} else if (kind.equals("attach")) {
				filepath = path + File.separator + "attach" + File.separator + filegroupid;
				file = new File(filepath + File.separator + PinyinHelper.tranFirstpinyin(attachname));
				// Checking against attach itself also covers filegroupid: a group id leading out
				// of attach is rejected, while one naming another group folder passes.
				if (!isInsideDir(new File(path + File.separator + "attach"), file)) {
					logger.error("saveAttachs:文件路径不在通知目录内:" + attachname);
					continue;
				}
				File f = new File(filepath);
				if (!f.exists())
					f.mkdirs();
			}
			// As in saveFile, an existing file is truncated and overwritten below.
			file.createNewFile();

			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				out.write(Base64.decode(attachfile.getBytes("utf-8"))); // 将解码后的内容写到输出流
				out.flush();
			} catch (Exception e) {
				logger.error("saveAttachs:" + e);
				e.printStackTrace();
			} finally {
				if (out != null)
					out.close(); // 关闭输出流
			}
		}
		logger.info("--->not:执行:saveAttachs结束");
	}

	// 保存通知
	private void saveNotice(Connection con, String title, String senddate, String importance, String sender, String filegroupid,
			String summary, String productcode) throws Exception {
		// Inserts one pub_notice row with an id from pub_notice_seq, then pub_notice_rec rows that
		// depend on the product, each with receiveflag 0. PROD_DCA gets one row per active store
		// of each active account set. PROD_GRS, PROD_DWS and PROD_MEWS get one row per active
		// account set with no retailid. Any other code gets no rec rows.
		logger.info("--->not:执行:saveNotice开始");
		String noticeid = SequenceService.getSequence(con, "pub_notice_seq", "pub_notice", "noticeid");
		SqlInsert sqlinsNotice = new SqlInsert();
		sqlinsNotice.table("pub_notice");
		sqlinsNotice.columnvalue("noticeid", noticeid, SqlInsertColumnvalue.SEQUENCE);
		sqlinsNotice.columnvalue("title", title, SqlInsertColumnvalue.VARCHAR);
		sqlinsNotice.columnvalue("senddate", senddate, SqlInsertColumnvalue.DATE);
		sqlinsNotice.columnvalue("importance", importance, SqlInsertColumnvalue.NUMBER);
		sqlinsNotice.columnvalue("sender", sender, SqlInsertColumnvalue.VARCHAR);
		sqlinsNotice.columnvalue("filegroupid", filegroupid, SqlInsertColumnvalue.NUMBER);
		sqlinsNotice.columnvalue("summary", summary, SqlInsertColumnvalue.VARCHAR);
		SqlapiFactory.getDefault().execInsert(con, sqlinsNotice);

		// 查找所有门店
		SqlSelect sqlselAccountset = new SqlSelect("T_SYS_ACCOUNTSET"); // 账套
		sqlselAccountset.addSelectcolumn("accountsetid");
		sqlselAccountset.where("usestatus", "1");
		DBTableModel dbtable = SqlExecHelper.doSelect(con, sqlselAccountset);
		// Throwing here rolls back the whole batch in getRemoNotices, including pub_notice rows
		// already inserted.
		if (dbtable == null || dbtable.getRowCount() == 0)
			throw new Exception("没有找到门店信息");
		if (DefaultNPParam.PROD_DCA.equals(productcode)) {
			logger.info("保存:PROD_DCA");
			// Example: account sets 10 and 11 with three and zero active stores give three rows
			// with receiverid 10 and none for 11.
			for (int i = 0; i < dbtable.getRowCount(); i++) {
				String accountsetid = dbtable.getItemValue(i, "accountsetid"); // 账套ID
				// A blank account set id is skipped, not inserted.
				if (accountsetid.length() <= 0)
					continue;
				// 查询某一个账套下的所有店面
				HashSet<String> retailidset = queryRetailIds(con, accountsetid);
				// The HashSet drops duplicate store ids. Its order is unspecified, so sequence ids
				// do not follow store order.
				Iterator<String> it = retailidset.iterator();
				while (it.hasNext()) {
					String retailid = it.next();

					String seqid = SequenceService.getSequence(con, "pub_notice_rec_seq", "pub_notice_rec", "seqid");

					SqlInsert sqlinsNoticeRec = new SqlInsert();
					sqlinsNoticeRec.table("pub_notice_rec");
					sqlinsNoticeRec.columnvalue("seqid", seqid, SqlInsertColumnvalue.SEQUENCE);
					sqlinsNoticeRec.columnvalue("retailid", retailid, SqlInsertColumnvalue.NUMBER);
					sqlinsNoticeRec.columnvalue("noticeid", noticeid, SqlInsertColumnvalue.NUMBER);
					sqlinsNoticeRec.columnvalue("receiverid", accountsetid, SqlInsertColumnvalue.NUMBER);
					sqlinsNoticeRec.columnvalue("receiveflag", "0", SqlInsertColumnvalue.NUMBER);
					SqlapiFactory.getDefault().execInsert(con, sqlinsNoticeRec);
				}
				retailidset.clear();
			}
		} else if (DefaultNPParam.PROD_GRS.equals(productcode) || DefaultNPParam.PROD_DWS.equals(productcode)
				|| DefaultNPParam.PROD_MEWS.equals(productcode)) {
			logger.info("保存:PROD_GRS");
			for (int i = 0; i < dbtable.getRowCount(); i++) {
				String accountsetid = dbtable.getItemValue(i, "accountsetid"); // 账套ID
				if (accountsetid.length() <= 0)
					continue;

				String seqid = SequenceService.getSequence(con, "pub_notice_rec_seq", "pub_notice_rec", "seqid");

				SqlInsert sqlinsNoticeRec = new SqlInsert();
				sqlinsNoticeRec.table("pub_notice_rec");
				sqlinsNoticeRec.columnvalue("seqid", seqid, SqlInsertColumnvalue.SEQUENCE);
				sqlinsNoticeRec.columnvalue("noticeid", noticeid, SqlInsertColumnvalue.NUMBER);
				sqlinsNoticeRec.columnvalue("receiverid", accountsetid, SqlInsertColumnvalue.NUMBER);
				sqlinsNoticeRec.columnvalue("receiveflag", "0", SqlInsertColumnvalue.NUMBER);
				SqlapiFactory.getDefault().execInsert(con, sqlinsNoticeRec);
			}
		}
		logger.info("--->not:执行:saveNotice结束");
	}

	// 查询某一个账套下的所有店面
	private HashSet<String> queryRetailIds(Connection con, String accountsetid) throws Exception {
		// Returns the active resa_retail ids of one account set and never null: an empty id or no
		// rows gives an empty set.
		HashSet<String> retailidset = new HashSet<String>();

		if (accountsetid.length() <= 0)
			return retailidset;
		SqlSelect sqlselRetail = new SqlSelect("resa_retail"); // 店面
		sqlselRetail.addSelectcolumn("retailid");
		sqlselRetail.where("usestatus", "1");
		sqlselRetail.where("accountsetid", accountsetid);

		DBTableModel dbtable = SqlExecHelper.doSelect(con, sqlselRetail);
		if (dbtable == null || dbtable.getRowCount() <= 0)
			return retailidset;
		for (int i = 0; i < dbtable.getRowCount(); i++) {
			retailidset.add(dbtable.getItemValue(i, "retailid")); // 店面ID
		}

		return retailidset;
	}

}
