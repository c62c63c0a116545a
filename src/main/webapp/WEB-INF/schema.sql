
-- 账套数字加密证书 (com.callebex.npserver.crypt.Cryptsystem)
CREATE TABLE IF NOT EXISTS nfn_accountset_crypt (
  accountsetid varchar(40) NOT NULL PRIMARY KEY,
  cryptflag varchar(1),
  keystore varchar(1),
  keypath varchar(400),
  md5 varchar(40),
  kg varchar(2000),
  kns varchar(2000),
  kl varchar(2000),
  km varchar(2000),
  kn varchar(2000)
);

-- 系统表定义, 带索引缓存"系统表定义" (com.callebex.tpexp.tpserver.dbcache.SystableDbcache)
CREATE TABLE IF NOT EXISTS sys_table_cn (
  tablename varchar(80) NOT NULL PRIMARY KEY,
  cnname varchar(200),
  kinds varchar(40),
  memo varchar(400)
);

-- 系统选项 (com.callebex.tpexp.tpserver.server.SysddlDbprocess, "Smart:查询系统选项")
CREATE TABLE IF NOT EXISTS t_pub_ddl (
  sysid numeric(12) NOT NULL PRIMARY KEY,
  keyword varchar(80) NOT NULL,
  accountsetid numeric(12)
);
CREATE TABLE IF NOT EXISTS t_pub_ddl_dtl (
  sysdtlid numeric(12) NOT NULL PRIMARY KEY,
  sysid numeric(12) NOT NULL,
  ddlkey varchar(80),
  ddlvalue varchar(400)
);
CREATE SEQUENCE IF NOT EXISTS t_pub_ddl_seq START 100000;
CREATE SEQUENCE IF NOT EXISTS t_pub_ddl_dtl_seq START 100000;
CREATE OR REPLACE VIEW t_ddl_all_v AS
  SELECT d.sysid, d.keyword, d.accountsetid, t.sysdtlid, t.ddlkey, t.ddlvalue
  FROM t_pub_ddl d JOIN t_pub_ddl_dtl t ON t.sysid = d.sysid;

-- SequenceService.main
CREATE SEQUENCE IF NOT EXISTS del_test01_seq;

-- 数据隐藏 (com.callebex.sqlserver.filter.HideFilterManager): 账套datahideflag=1时隐藏下列商品、供应商
CREATE TABLE IF NOT EXISTS t_sys_accountset (accountsetid numeric(12) NOT NULL PRIMARY KEY);
ALTER TABLE t_sys_accountset ADD COLUMN IF NOT EXISTS datahideflag varchar(1);
CREATE TABLE IF NOT EXISTS t_sys_hide_goods (goodsid numeric(12) NOT NULL);
CREATE TABLE IF NOT EXISTS t_sys_hide_supply (supplyid numeric(12) NOT NULL);

-- PostgreSqlapi.main, HideFilterManager.main
CREATE TABLE IF NOT EXISTS del_test01 (
  tid numeric(12) NOT NULL PRIMARY KEY,
  memo varchar(200),
  usestatus numeric(2),
  createdate timestamp
);

-- 销售明细 (Pivottabletest.main): 视图的rownum列供其SQL的"where rownum<=1000"
CREATE TABLE IF NOT EXISTS resa_sa_dtl (
  sadtlid numeric(12) NOT NULL PRIMARY KEY,
  goodsid numeric(12),
  goodsname varchar(80),
  goodstype varchar(40),
  clerkname varchar(40),
  goodsqty numeric(16,4),
  receivemoney numeric(16,2)
);
INSERT INTO resa_sa_dtl VALUES
  (1, 1001, '矿泉水', '550ml', '张三', 10, 20.00),
  (2, 1001, '矿泉水', '550ml', '李四', 6, 12.00),
  (3, 1002, '矿泉水', '1.5L', '张三', 4, 16.00),
  (4, 1003, '绿茶', '500ml', '王五', 12, 36.00),
  (5, 1003, '绿茶', '500ml', '张三', 3, 9.00),
  (6, 1004, '咖啡', '罐装', '李四', 8, 48.00),
  (7, 1004, '咖啡', '罐装', '王五', 20, 1200.00),
  (8, 1005, '咖啡', '瓶装', '王五', 5, 37.50)
ON CONFLICT (sadtlid) DO NOTHING;
CREATE OR REPLACE VIEW resa_sa_dtl_v AS
  SELECT goodsid, goodsname, goodstype, clerkname, goodsqty, receivemoney,
         row_number() OVER (ORDER BY sadtlid) AS rownum
  FROM resa_sa_dtl;

-- 服务器核心 (com.callebex.npserver.server.*, online, modulemanager, tpexp pms notice)
-- 操作员 (登录 系统管理员登陆: password为md5小写十六进制, isadmin=1为管理员)
CREATE TABLE IF NOT EXISTS np_op (
  operatorid varchar(40) NOT NULL PRIMARY KEY,
  operatorname varchar(80),
  password varchar(40),
  isadmin varchar(1),
  accountsetid numeric(12)
);
ALTER TABLE t_sys_accountset ADD COLUMN IF NOT EXISTS accgrpid numeric(12);
ALTER TABLE t_sys_accountset ADD COLUMN IF NOT EXISTS companyname varchar(200);
ALTER TABLE t_sys_accountset ADD COLUMN IF NOT EXISTS cipcompanyname varchar(40);
ALTER TABLE t_sys_accountset ADD COLUMN IF NOT EXISTS usestatus varchar(1);
CREATE TABLE IF NOT EXISTS t_sys_accountset_grp (accgrpid numeric(12) NOT NULL PRIMARY KEY);
CREATE TABLE IF NOT EXISTS resa_retail (
  retailid numeric(12) NOT NULL PRIMARY KEY,
  accountsetid numeric(12),
  usestatus varchar(1)
);
-- 在线站点: seqid即登录的loginid
CREATE TABLE IF NOT EXISTS t_sys_online_site (
  seqid numeric(12) NOT NULL PRIMARY KEY,
  operatorid varchar(40),
  clientip varchar(40),
  pingdate timestamp
);
CREATE SEQUENCE IF NOT EXISTS t_sys_online_site_seq;
CREATE TABLE IF NOT EXISTS t_sys_version (
  curversion varchar(40),
  lastversion varchar(40)
);
CREATE TABLE IF NOT EXISTS t_sys_bireport (
  rptid numeric(12) NOT NULL PRIMARY KEY,
  rptname varchar(200),
  accountsetid numeric(12),
  accgrpid numeric(12)
);
CREATE SEQUENCE IF NOT EXISTS t_sys_bireport_seq;
CREATE TABLE IF NOT EXISTS t_sys_printtopage (seqid numeric(12) NOT NULL PRIMARY KEY);
CREATE SEQUENCE IF NOT EXISTS t_sys_printtopage_seq START 100000;
-- 模块插件 (ModuleManager): clientjar为WEB-INF/lib下的jar
CREATE TABLE IF NOT EXISTS t_sys_module (
  prodname varchar(40) NOT NULL,
  modulename varchar(80) NOT NULL,
  version varchar(40),
  moduleengname varchar(80),
  clientjar varchar(200) NOT NULL,
  PRIMARY KEY (prodname, modulename)
);
-- 通知 (NoticeRecService)
CREATE TABLE IF NOT EXISTS pub_notice (
  noticeid numeric(12) NOT NULL PRIMARY KEY,
  title varchar(200),
  senddate timestamp,
  importance numeric(2),
  sender varchar(80),
  filegroupid numeric(12),
  summary varchar(2000)
);
CREATE SEQUENCE IF NOT EXISTS pub_notice_seq;
CREATE TABLE IF NOT EXISTS pub_notice_rec (
  seqid numeric(12) NOT NULL PRIMARY KEY,
  retailid numeric(12),
  noticeid numeric(12),
  receiverid numeric(12),
  receiveflag varchar(1)
);
CREATE SEQUENCE IF NOT EXISTS pub_notice_rec_seq;

-- 数据桥报表设计器读的Oracle数据字典 (com.callebex.npserver.databridge.ltran.DBtable, com.callebex.np.anyprint.SelectcolumnHov):
-- col为当前schema各表的列(名称大写,类型折成NUMBER/VARCHAR2/DATE), sys_column_cn为列的中文名(表名、列名大写)
CREATE OR REPLACE VIEW col AS
  SELECT upper(c.table_name::text) AS tname, c.ordinal_position::integer AS colno, upper(c.column_name::text) AS cname,
         CASE WHEN c.data_type IN ('numeric', 'integer', 'bigint', 'smallint', 'double precision', 'real') THEN 'NUMBER'
              WHEN c.data_type IN ('character varying', 'character', 'text') THEN 'VARCHAR2'
              WHEN c.data_type LIKE 'date%' OR c.data_type LIKE 'timestamp%' THEN 'DATE'
              ELSE upper(c.data_type::text) END AS coltype,
         coalesce(c.character_maximum_length, CASE WHEN c.data_type LIKE 'date%' OR c.data_type LIKE 'timestamp%' THEN 7 ELSE 22 END)::integer AS width,
         c.numeric_precision::integer AS precision, c.numeric_scale::integer AS scale
  FROM information_schema.columns c
  WHERE c.table_schema = current_schema();
CREATE TABLE IF NOT EXISTS sys_column_cn (
  tablename varchar(80) NOT NULL,
  colname varchar(80) NOT NULL,
  cnname varchar(200),
  PRIMARY KEY (tablename, colname)
);
