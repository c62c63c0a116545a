/*
 * Creates and keeps one database connection pool per pool name, each built on first use from the
 * server's properties file. getInstance loads the settings once. getConnection finds or creates
 * the named pool under a lock on the pool map, then borrows a connection outside that lock. close
 * shuts every pool and empties the map, so a later getConnection builds pools again.
 */
package com.callebex.npserver.dbcp;

import com.callebex.npserver.databridge.datasource.DbconnectpoolWrap;
import com.callebex.npserver.server.sysproc.CurrentappHelper;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Category;

/**
 * 数据库连接池,按WEB-INF/serverconfig.properties配置:
 * connectpoolname,url,username,passwordx,maxactive,maxidle,maxwait,validationquery为缺省连接池,
 * 其它连接池用"连接池名.url"等键
 */
public class DBConnectPoolFactory {
	static Category logger = Category.getInstance(DBConnectPoolFactory.class);
	private static DBConnectPoolFactory instance = null;

	Properties settings;
	String defaultpoolname;
	HashMap<String, BasicDataSource> pools = new HashMap<String, BasicDataSource>();

	public static synchronized DBConnectPoolFactory getInstance() {
		if (instance == null) {
			instance = new DBConnectPoolFactory();
		}
		return instance;
	}

	private DBConnectPoolFactory() {
		settings = loadSettings();
		defaultpoolname = settings.getProperty("connectpoolname", "default");
		// Creating the factory also sets the SQL layer's default database type from the same file.
		SqlapiFactory.defaultdb = settings.getProperty("defaultdb", SqlapiFactory.defaultdb);
	}

	/**
	 * 读WEB-INF/serverconfig.properties
	 */
	public static Properties loadSettings() {
		Properties props = new Properties();
		File f = new File(CurrentappHelper.guessAppdir(), "WEB-INF/serverconfig.properties");
		try (FileInputStream in = new FileInputStream(f)) {
			props.load(in);
		} catch (Exception e) {
			logger.error("读取" + f.getAbsolutePath() + "失败", e);
		}
		return props;
	}

	public Connection getConnection() throws Exception {
		return getConnection(null);
	}

	/**
	 * @param poolname 连接池名,为空时用缺省连接池
	 */
	public Connection getConnection(String poolname) throws Exception {
		if (poolname == null || poolname.length() == 0) {
			poolname = defaultpoolname;
		}
		BasicDataSource ds;
		// The lookup and insert share one lock, so two threads asking for a new pool at the same
		// moment create it only once.
		synchronized (pools) {
			ds = pools.get(poolname);
			if (ds == null) {
				ds = createPool(poolWrap(poolname));
				pools.put(poolname, ds);
			}
		}
		return ds.getConnection();
	}

	DbconnectpoolWrap poolWrap(String poolname) throws Exception {
		// Example: if the default pool is main, asking for main reads url, while asking for report
		// reads report.url.
		String prefix = poolname.equals(defaultpoolname) ? "" : poolname + ".";
		DbconnectpoolWrap w = new DbconnectpoolWrap();
		w.connectpoolname = poolname;
		w.url = settings.getProperty(prefix + "url", "");
		// A name with no url throws before anything is cached, so a later call with that name
		// fails again instead of getting a broken pool.
		if (w.url.length() == 0) {
			throw new Exception("找不到连接池" + poolname);
		}
		w.username = settings.getProperty(prefix + "username", "");
		w.passwordx = settings.getProperty(prefix + "passwordx", "");
		w.maxactive = Integer.parseInt(settings.getProperty(prefix + "maxactive", String.valueOf(w.maxactive)));
		w.maxidle = Integer.parseInt(settings.getProperty(prefix + "maxidle", String.valueOf(w.maxidle)));
		w.maxwait = Integer.parseInt(settings.getProperty(prefix + "maxwait", String.valueOf(w.maxwait)));
		w.testonborrow = "true".equals(settings.getProperty(prefix + "testonborrow"));
		w.testonreturn = "true".equals(settings.getProperty(prefix + "testonreturn"));
		w.validationquery = settings.getProperty(prefix + "validationquery", "");
		return w;
	}

	static BasicDataSource createPool(DbconnectpoolWrap w) {
		BasicDataSource ds = new BasicDataSource();
		ds.setUrl(w.url);
		ds.setUsername(w.username);
		ds.setPassword(w.passwordx);
		// Auto-commit is off, so callers must commit their own work.
		ds.setDefaultAutoCommit(false);
		ds.setMaxActive(w.maxactive);
		ds.setMaxIdle(w.maxidle);
		ds.setMaxWait(w.maxwait);
		ds.setTestOnBorrow(w.testonborrow);
		ds.setTestOnReturn(w.testonreturn);
		if (w.validationquery.length() > 0) {
			ds.setValidationQuery(w.validationquery);
		}
		logger.info("连接池" + w.connectpoolname + ":" + w.url);
		return ds;
	}

	/**
	 * 关闭所有连接池
	 */
	public void close() {
		synchronized (pools) {
			for (BasicDataSource ds : pools.values()) {
				try {
					// Each pool is closed separately so that one failure does not stop the rest.
					ds.close();
				} catch (Exception e) {
					logger.error("error", e);
				}
			}
			pools.clear();
		}
	}
}
