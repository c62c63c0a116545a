/*
 * Keeps, per account set, a cached status string and six crypto provider objects created by
 * reflection and keyed from the nfn_accountset_crypt table or a certificate file. getInstance
 * builds the single instance and loads every account set once, and reloadAccountsetcert rebuilds
 * one account set on demand. Each provider getter reads statusMap first and hands out a cached
 * provider only when a status exists and is not an error. Connections come from the pool, or from
 * driver connections when DefaultNPParam.debug is 1, and each load method closes its own.
 */
package com.callebex.npserver.crypt;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.MD5Helper;
import com.callebex.npserver.dbcp.DBConnectPoolFactory;
import com.callebex.npserver.dbcp.DBDebugHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.Category;

/**
 * 加密系统
 * 单例模式
 * 主要提供：数字加密接口供业务逻辑调用，单据加密/解密的接口供单据保存和显示调用
 * 加密系统状态：
 * 1、加密系统可用：+OK
 * 2、加载方案发生错误：-ERROR:reson
 * 内部机制：
 * 系统初始化以及修改了证书信息后都会检查证书信息是否有效，结果缓存到statusMap中
 * 需要使用数字加密功能时都从状态信息缓存中读取当前状态，快速反馈
 */
public class Cryptsystem {
	/**
	 * Created lazily by getInstance; holds the account-set state for the whole process.
	 */
	private static Cryptsystem instance;
	Category logger = Category.getInstance(Cryptsystem.class);
	HashMap<String,String> statusMap = new HashMap<String,String>();//缓存状态信息,格式为：+OK或-ERROR：错误消息
	/**
	 * Like the other provider maps below, filled only by reloadAccountsetcert; an entry can
	 * outlive a later failed reload, so callers go through the getters, which check statusMap
	 * first.
	 */
	HashMap<String, NumbercryptIF> numberCryptProviders = new HashMap<String, NumbercryptIF>(); //缓存数字加密方式
	HashMap<String, VouchernumbercryptIF> voucherNumberCryptProviders = new HashMap<String, VouchernumbercryptIF>(); //缓存单据数字加密方式
	HashMap<String, AccbalancecryptIF> accbalanceCryptProviders = new HashMap<String, AccbalancecryptIF>(); //系统余额数字加密方式
	HashMap<String, CashflowcryptIF> cashflowCryptProviders = new HashMap<String, CashflowcryptIF>(); //现金流量数字加密方式
	HashMap<String, BankAccCryptIF> bankAccCryptProviders = new HashMap<String, BankAccCryptIF>(); //银行余额数字加密方式
	HashMap<String, DeptAccCryptIF> deptAccCryptProviders = new HashMap<String, DeptAccCryptIF>(); //往来余额数字加密方式
	/**
	 * Private so that getInstance is the only way in; the maps are filled afterwards by
	 * loadAccountsetCrypts.
	 */
	private Cryptsystem() {

	}
	
	/**
	 * Synchronized, so a second caller waits until the first finishes the initial load instead of
	 * seeing a half-filled instance; later calls skip loading.
	 */
	public static synchronized Cryptsystem getInstance() {
		if (instance == null) {
			instance = new Cryptsystem();
			instance.loadAccountsetCrypts();
		}
		return instance;
	}
	/**
	 * 从数据中加载所有账套的证书信息
	 *
	 */
	private synchronized void loadAccountsetCrypts() {
		// Reads every row of nfn_accountset_crypt and reloads each account set by id; each reload
		// opens its own connection while this one stays open.
		Connection con = null;
		ResultSet rs = null;
		try {
			// In debug mode this uses DBDebugHelper, whereas reloadAccountsetcert uses
			// getDebugConnection.
			if (DefaultNPParam.debug == 1)
				con = DBDebugHelper.getNewConFromDriver();
			else
				con = DBConnectPoolFactory.getInstance().getConnection();
			SqlSelect select = new SqlSelect("nfn_accountset_crypt");
			select.column("*");
			rs = SqlapiFactory.getDefault().execSelect(con, select);
			DBTableModel dm = SqlapiFactory.getDefault().createFromRS(rs);
			for(int r=0;r<dm.getRowCount();r++) {
				String accountsetid = dm.getItemValue(r,"accountsetid");
				// A failure in one account set is logged and recorded as its error status, and the
				// loop goes on with the next row.
				try {
					reloadAccountsetcert(accountsetid);
				} catch (Exception e) {
					logger.error("error", e);
					setStatusError(accountsetid, e.getMessage());
				}
			}
		} catch (Exception e) {
			// A failure reading the table leaves statuses unset, so every provider getter then
			// returns null instead of throwing.
			logger.error("error", e);
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			if (con != null)
				try {
					con.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
		}
	}
	
	/**
	 * 重新加载某个账套的证书信息
	 * @param accountsetid
	 * @throws Exception
	 */
	public void reloadAccountsetcert(String accountsetid) throws Exception {
		// Certificate and provider failures set an error status and return normally; database
		// errors and a failure to create the certificate reader propagate to the caller.
		SqlSelect select = new SqlSelect("nfn_accountset_crypt");
		select.column("*");
		select.where("accountsetid", accountsetid);
		Connection con = null;
		ResultSet rs = null;
		try {
			if (DefaultNPParam.debug == 1)
				con = getDebugConnection();
			else
				con = DBConnectPoolFactory.getInstance().getConnection();
			rs = SqlapiFactory.getDefault().execSelect(con, select);
			DBTableModel dm = SqlapiFactory.getDefault().createFromRS(rs);
			// Closed and nulled here so the finally block does not close it a second time.
			rs.close();
			rs = null;
			// Only the first matching row is used.
			int r = 0;
			// Returns without touching statusMap or the provider maps, so any status and providers
			// cached earlier for this account set stay in effect.
			if (!"1".equals(dm.getItemValue(r, "cryptflag")))//加密功能关闭，忽略
				return;
			//解析证书
			String keystore= dm.getItemValue(r, "keystore");
			String md5 = dm.getItemValue(r, "md5");
			// Keystore 1 means the key values come from the certificate file at keypath and
			// overwrite the row's kg, kns, kl, km and kn; otherwise the row's own columns are
			// used.
			if ("1".equals(keystore)) {
				String keypath = dm.getItemValue(r, "keypath");
				// This is created outside the inner try, so a missing class or failed
				// instantiation propagates to the caller (the initial load then sets the error status).
				CertfileIF certfileReader = (CertfileIF) Class.forName("com.callebex.npserver.crypt.core.CertfileGenerator").newInstance();
				try {
					DBTableModel certdm = certfileReader.read(new File(keypath));
					String md5_new = calcCertMD5(certdm,0);
					// An empty stored md5 skips the check; otherwise the file's keys must hash to
					// the stored value, so a file differing in any of the five values is rejected.
					if(md5.length()>0 && !md5_new.equals(md5)) {
						String errinfo = "加载证书"+keypath+"失败,校验错误，要导入的证书不是本账套的，不允许导入";
						this.logger.error(errinfo);
						setStatusError(accountsetid,errinfo);
						return;
					}
					dm.setItemValue(r, "kg", certdm.getItemValue(0,"kg"));
					dm.setItemValue(r, "kns", certdm.getItemValue(0,"kns"));
					dm.setItemValue(r, "kl", certdm.getItemValue(0,"kl"));
					dm.setItemValue(r, "km", certdm.getItemValue(0,"km"));
					dm.setItemValue(r, "kn", certdm.getItemValue(0,"kn"));
				} catch (Exception e2) {
					this.logger.error("error", e2);
					setStatusError(accountsetid,"加载证书"+keypath+"失败," +e2.getMessage());
					return;
				}				
			} 
			//初始化加密对象
			try {
				// Each provider class is loaded by name, must implement both CryptkeyIF and its
				// own interface, and gets the same five key values; a missing class yields the
				// not-installed error.
				Object ob = Class.forName("com.callebex.npserver.crypt.core.Numbercrypter").newInstance();
				CryptkeyIF cryptkeyob = (CryptkeyIF) ob;
				cryptkeyob.setG(dm.getItemValue(r, "kg"));
				cryptkeyob.setL(dm.getItemValue(r, "kl"));
				cryptkeyob.setM(dm.getItemValue(r, "km"));
				cryptkeyob.setNs(dm.getItemValue(r, "kns"));
				cryptkeyob.setN(dm.getItemValue(r, "kn"));
				// Stored before the later providers are built, so it stays in the map even if a
				// later one fails; the error status then makes the getters throw.
				numberCryptProviders.put(accountsetid,(NumbercryptIF)ob);
			} catch (ClassNotFoundException e) {
				setStatusError(accountsetid, "没有安装数字加密系统");
				this.logger.error("没有安装数字加密系统", e);
				return;
			} catch (Exception e1) {
				setStatusError(accountsetid, e1.getMessage());
				this.logger.error("error", e1);
				return;
			}
			//初始化单据解密对象
			try {
				Object ob = Class.forName("com.callebex.npserver.crypt.core.Vouchernumbercrypter").newInstance();
				CryptkeyIF cryptkeyob = (CryptkeyIF) ob;
				cryptkeyob.setG(dm.getItemValue(r, "kg"));
				cryptkeyob.setL(dm.getItemValue(r, "kl"));
				cryptkeyob.setM(dm.getItemValue(r, "km"));
				cryptkeyob.setNs(dm.getItemValue(r, "kns"));
				cryptkeyob.setN(dm.getItemValue(r, "kn"));
				voucherNumberCryptProviders.put(accountsetid,(VouchernumbercryptIF)ob);
			} catch (ClassNotFoundException e) {
				setStatusError(accountsetid, "没有安装数字加密系统");
				this.logger.error("没有安装数字加密系统", e);
				return;
			} catch (Exception e1) {
				setStatusError(accountsetid, e1.getMessage());
				this.logger.error("error", e1);
				return;
			}
			//系统余额解密对象
			try {
				Object ob = Class.forName("com.callebex.npserver.crypt.core.Accbalancecrypter").newInstance();
				CryptkeyIF cryptkeyob = (CryptkeyIF) ob;
				cryptkeyob.setG(dm.getItemValue(r, "kg"));
				cryptkeyob.setL(dm.getItemValue(r, "kl"));
				cryptkeyob.setM(dm.getItemValue(r, "km"));
				cryptkeyob.setNs(dm.getItemValue(r, "kns"));
				cryptkeyob.setN(dm.getItemValue(r, "kn"));
				accbalanceCryptProviders.put(accountsetid,(AccbalancecryptIF)ob);
				
			} catch (ClassNotFoundException e) {
				setStatusError(accountsetid, "没有安装数字加密系统");
				this.logger.error("没有安装数字加密系统", e);
				return;
			} catch (Exception e1) {
				setStatusError(accountsetid, e1.getMessage());
				this.logger.error("error", e1);
				return;
			}
			
			//现金流量解密对象
			try {
				Object ob = Class.forName("com.callebex.npserver.crypt.core.CashflowCrypter").newInstance();
				CryptkeyIF cryptkeyob = (CryptkeyIF) ob;
				cryptkeyob.setG(dm.getItemValue(r, "kg"));
				cryptkeyob.setL(dm.getItemValue(r, "kl"));
				cryptkeyob.setM(dm.getItemValue(r, "km"));
				cryptkeyob.setNs(dm.getItemValue(r, "kns"));
				cryptkeyob.setN(dm.getItemValue(r, "kn"));
				cashflowCryptProviders.put(accountsetid,(CashflowcryptIF)ob);
				
			} catch (ClassNotFoundException e) {
				setStatusError(accountsetid, "没有安装数字加密系统");
				this.logger.error("没有安装数字加密系统", e);
				return;
			} catch (Exception e1) {
				setStatusError(accountsetid, e1.getMessage());
				this.logger.error("error", e1);
				return;
			}
			
			//银行余额解密对象
			try {
				Object ob = Class.forName("com.callebex.npserver.crypt.core.BankAccCrypter").newInstance();
				CryptkeyIF cryptkeyob = (CryptkeyIF) ob;
				cryptkeyob.setG(dm.getItemValue(r, "kg"));
				cryptkeyob.setL(dm.getItemValue(r, "kl"));
				cryptkeyob.setM(dm.getItemValue(r, "km"));
				cryptkeyob.setNs(dm.getItemValue(r, "kns"));
				cryptkeyob.setN(dm.getItemValue(r, "kn"));
				bankAccCryptProviders.put(accountsetid,(BankAccCryptIF)ob);
				
			} catch (ClassNotFoundException e) {
				setStatusError(accountsetid, "没有安装数字加密系统");
				this.logger.error("没有安装数字加密系统", e);
				return;
			} catch (Exception e1) {
				setStatusError(accountsetid, e1.getMessage());
				this.logger.error("error", e1);
				return;
			}
			
			//往来余额解密对象
			try {
				Object ob = Class.forName("com.callebex.npserver.crypt.core.DeptAccCrypter").newInstance();
				CryptkeyIF cryptkeyob = (CryptkeyIF) ob;
				cryptkeyob.setG(dm.getItemValue(r, "kg"));
				cryptkeyob.setL(dm.getItemValue(r, "kl"));
				cryptkeyob.setM(dm.getItemValue(r, "km"));
				cryptkeyob.setNs(dm.getItemValue(r, "kns"));
				cryptkeyob.setN(dm.getItemValue(r, "kn"));
				deptAccCryptProviders.put(accountsetid,(DeptAccCryptIF)ob);
				
			} catch (ClassNotFoundException e) {
				setStatusError(accountsetid, "没有安装数字加密系统");
				this.logger.error("没有安装数字加密系统", e);
				return;
			} catch (Exception e1) {
				setStatusError(accountsetid, e1.getMessage());
				this.logger.error("error", e1);
				return;
			}
			
			
			// Reached only when all six providers were built; any earlier return leaves an error
			// status.
			setStatusOk(accountsetid);
			
			
		} finally {
			// rs is normally already null here; this close only runs when an exception was thrown
			// between the query and the early close.
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			if (con != null)
				try {
					con.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
		}
	}
	
	/**
	 * No status entry (never loaded, flag off or table read failed) gives null; a status such as
	 * "-ERROR:bad cert" throws an Exception with message "bad cert"; any other status returns the
	 * cached provider.
	 */
	public synchronized NumbercryptIF getNumbercryptProvider(String accountsetid) throws Exception {
		String status = this.getSystemsstatus(accountsetid);
		if (status == null || status.length()==0)
			return null;
		if (status.startsWith("-ERROR:")) {
			throw new Exception(status.substring("-ERROR:".length()));
		}
		return numberCryptProviders.get(accountsetid);
	}
	
	/**
	 * Same status check as getNumbercryptProvider; returns the voucher provider.
	 */
	public synchronized VouchernumbercryptIF getVouchernumbercryptProvider(String accountsetid) throws Exception {
		String status = this.getSystemsstatus(accountsetid);
		if (status == null || status.length()==0)
			return null;
		if (status.startsWith("-ERROR:")) {
			throw new Exception(status.substring("-ERROR:".length()));
		}
		return voucherNumberCryptProviders.get(accountsetid);
	}
	
	/**
	 * Same status check as getNumbercryptProvider; returns the balance provider.
	 */
	public synchronized AccbalancecryptIF getAccbalancecryptProvider(String accountsetid) throws Exception {
		String status = this.getSystemsstatus(accountsetid);
		if (status == null || status.length()==0)
			return null;
		if (status.startsWith("-ERROR:")) {
			throw new Exception(status.substring("-ERROR:".length()));
		}
		return accbalanceCryptProviders.get(accountsetid);
	}
	
	/**
	 * Same status check as getNumbercryptProvider; returns the cash flow provider.
	 */
	public synchronized CashflowcryptIF getCashflowcryptProvider(String accountsetid) throws Exception {
		String status = this.getSystemsstatus(accountsetid);
		if (status == null || status.length()==0)
			return null;
		if (status.startsWith("-ERROR:")) {
			throw new Exception(status.substring("-ERROR:".length()));
		}
		return cashflowCryptProviders.get(accountsetid);
	}
	
	/**
	 * Same status check as getNumbercryptProvider; returns the dept balance provider.
	 */
	public synchronized DeptAccCryptIF getDeptAcccryptProvider(String accountsetid) throws Exception {
		String status = this.getSystemsstatus(accountsetid);
		if (status == null || status.length()==0)
			return null;
		if (status.startsWith("-ERROR:")) {
			throw new Exception(status.substring("-ERROR:".length()));
		}
		return deptAccCryptProviders.get(accountsetid);
	}
	
	/**
	 * Same status check as getNumbercryptProvider; returns the bank balance provider.
	 */
	public synchronized BankAccCryptIF getBankAcccryptProvider(String accountsetid) throws Exception {
		String status = this.getSystemsstatus(accountsetid);
		if (status == null || status.length()==0)
			return null;
		if (status.startsWith("-ERROR:")) {
			throw new Exception(status.substring("-ERROR:".length()));
		}
		return bankAccCryptProviders.get(accountsetid);
	}
	
	/**
	 * 调试连接：WEB-INF/serverconfig.properties的url、username、passwordx
	 */
	public static Connection getDebugConnection() throws Exception {
        // Reads url, username and passwordx from the server settings and opens a plain driver
        // connection, not a pooled one.
        Properties settings = DBConnectPoolFactory.loadSettings();
        String dbcon_user=settings.getProperty("username");
        String dbcon_password=settings.getProperty("passwordx");
        String strCon = settings.getProperty("url");
        Connection con = DriverManager.getConnection(strCon, dbcon_user,dbcon_password);
        // Auto-commit is off, so the caller must commit or roll back before closing; main commits
        // explicitly.
        con.setAutoCommit(false);
        return con ;
    }
	
	private void setStatusOk(String accountsetid) {
		// Writes go through the statusMap lock, the same lock getSystemsstatus reads under.
		synchronized(statusMap) {
        	statusMap.put(accountsetid, "+OK");
        }
	}
	private void setStatusError(String accountsetid,String errinfo) {
		synchronized(statusMap) {
        	// The getters test for and strip exactly this prefix, so the message must follow it
        	// directly.
        	statusMap.put(accountsetid, "-ERROR:"+errinfo);
        }
	}
	/**
	 * 获取加密系统的状态
	 * @return 成功"+OK"
	 * 失败："-ERROR:errinfo"
	 */
	public String getSystemsstatus(String accountsetid) {
		synchronized(statusMap) {
			// Returns null for an account set that has never been given a status.
			return statusMap.get(accountsetid);
		}
	}
	
	/**
	 * 计算证书的MD5
	 * @param certdm DBTableModel:accountsetid as id[string],kg as kg[string],kns[string],kl[string],km[string],kn[string]
	 * @return MD5值
	 */
	public static String calcCertMD5(DBTableModel certdm,int r) {
		// Joins the five key values in the fixed order kg, kns, kl, km, kn with commas before
		// hashing, e.g. values a to e give "a,b,c,d,e"; changing the order or separator stops
		// every stored md5 from matching, and a null value is appended as the text null.
		StringBuffer buf = new StringBuffer();
		buf.append(certdm.getItemValue(r, "kg")).append(",");
		buf.append(certdm.getItemValue(r, "kns")).append(",");
		buf.append(certdm.getItemValue(r, "kl")).append(",");
		buf.append(certdm.getItemValue(r, "km")).append(",");
		buf.append(certdm.getItemValue(r, "kn"));
		return MD5Helper.MD5(buf.toString());
	}
	
	/**
	 * Manual run: forces debug mode with the database and dialect of the settings, decrypts voucher
	 * "17748" of account set "1" on a debug connection, then commits.
	 */
	public static void main(String[] args) {
		DefaultNPParam.debug = 1;
		DefaultNPParam.develop = 1;
		// Set before getInstance, because getInstance loads all account sets at once through the
		// default SQL API.
		SqlapiFactory.defaultdb = DBConnectPoolFactory.loadSettings().getProperty("defaultdb");
		Cryptsystem crypt = Cryptsystem.getInstance();
		try {
			Connection con = getDebugConnection();
			
			// Returns null when account set 1 has no status and throws when it has an error
			// status.
			VouchernumbercryptIF numberob = crypt.getVouchernumbercryptProvider("1");
			numberob.voucherdecrypt(con, "17748", true);

			con.commit();
			con.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
