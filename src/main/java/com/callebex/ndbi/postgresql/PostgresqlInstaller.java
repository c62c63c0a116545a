/*
 * Applies table, foreign key, view, sequence and procedure descriptors to PostgreSQL through
 * CallInstall. The catalog is checked first, so a repeated run adds only what is missing. Tables
 * are created without their foreign key lines, which installTablefk adds separately. Table names
 * are lowercased for catalog lookups, matching how PostgreSQL folds unquoted identifiers.
 */
package com.callebex.ndbi.postgresql;

import com.callebex.ndbi.call.CallInstall;
import com.callebex.ndbi.pub.DBInstallIF;
import com.callebex.ndbi.pub.DBProcInfo;
import com.callebex.ndbi.pub.DBSeqinfo;
import com.callebex.ndbi.pub.DBTableinfo;
import com.callebex.ndbi.pub.DBViewinfo;

import java.sql.Connection;

/**
 * PostgreSQL的安装器:没有的表建立,已有的表补上没有的列;视图重建;没有的序列建立;过程按其SQL建立
 */
public class PostgresqlInstaller implements DBInstallIF {
	/**
	 * Matches a foreign key line with or without a leading constraint name; (?is) ignores case and
	 * lets .* run across line breaks.
	 */
	static final String FK = "(?is)(constraint\\s+\\S+\\s+)?foreign\\s+key\\b.*";
	/**
	 * Matches any table-level constraint line, so it is never taken for a column.
	 */
	static final String CONSTRAINT = "(?is)(constraint|primary\\s+key|unique|check|foreign\\s+key)\\b.*";

	public void installTable(Connection con, DBTableinfo tableinfo) throws Exception {
		String table = tableinfo.getTablename().toLowerCase();
		if (!CallInstall.exists(con, "select 1 from information_schema.tables where table_schema=current_schema() and table_name=?", table)) {
			StringBuffer sb = new StringBuffer();
			for (String line : tableinfo.getLines()) {
				// New table: every line except foreign keys is joined with ", ", e.g. [id int,
				// primary key(id)] gives create table t (id int, primary key(id)).
				if (line.matches(FK))
					continue;
				sb.append(sb.length() == 0 ? "" : ", ").append(line);
			}
			CallInstall.execSql(con, "create table " + table + " (" + sb + ")");
			return;
		}
		// Existing table: constraint lines are skipped, and a column whose first word is absent
		// from information_schema.columns is added; existing columns are never altered.
		for (String line : tableinfo.getLines()) {
			if (line.matches(CONSTRAINT))
				continue;
			String col = line.split("\\s+")[0].toLowerCase();
			if (!CallInstall.exists(con, "select 1 from information_schema.columns where table_schema=current_schema() and table_name=? and column_name=?", table, col))
				CallInstall.execSql(con, "alter table " + table + " add column " + line);
		}
	}

	public void installTablefk(Connection con, DBTableinfo tableinfo) throws Exception {
		String table = tableinfo.getTablename().toLowerCase();
		int n = 0;
		for (String line : tableinfo.getLines()) {
			if (!line.matches(FK))
				continue;
			n++;
			// An unnamed key is named by its position among this table's foreign key lines, e.g.
			// the second one on orders is orders_fk2.
			String name = table + "_fk" + n;
			String[] words = line.split("\\s+");
			if (words[0].equalsIgnoreCase("constraint")) {
				name = words[1].toLowerCase();
				// A named key keeps its name, and the line keeps only the text after it, e.g.
				// "constraint fk_a foreign key(x) references b" gives fk_a and "foreign key(x)
				// references b".
				line = line.substring(line.indexOf(words[1]) + words[1].length()).trim();
			}
			// pg_constraint is checked by name alone, not per table or schema.
			if (!CallInstall.exists(con, "select 1 from pg_constraint where conname=?", name))
				CallInstall.execSql(con, "alter table " + table + " add constraint " + name + " " + line);
		}
	}

	public void installView(Connection con, DBViewinfo viewinfo) throws Exception {
		CallInstall.execSql(con, "create or replace view " + viewinfo.getViewname() + " as " + viewinfo.getSql());
	}

	public void installSeq(Connection con, DBSeqinfo seqinfo) throws Exception {
		String start = seqinfo.getStartvalue();
		CallInstall.execSql(con, "create sequence if not exists " + seqinfo.getSeqname()
				+ (start == null || start.length() == 0 ? "" : " start " + Long.parseLong(start)));
	}

	public void installProc(Connection con, DBProcInfo procinfo) throws Exception {
		CallInstall.execSql(con, procinfo.getSql());
	}
}
