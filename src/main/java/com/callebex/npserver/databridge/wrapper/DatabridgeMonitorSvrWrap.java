/*
 * Describes one monitor service: its schedule (a delay in milliseconds or a fixed daily hour and
 * minute, chosen by exectimetype), the data bridge monitors it drives, and a rolling run log. The
 * log methods stamp each line with the current time, append it, then trim from the front so that
 * at most MAXINFOCOUNT lines remain; the error variant also raises errorcount. The append, read
 * and reset methods all synchronize on the instance, so they do not interleave with each other.
 */
package com.callebex.npserver.databridge.wrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class DatabridgeMonitorSvrWrap {
	
	public static final int timetype_delaytime = 0;//间隔时间
	public static final int timetype_fixtime = 1;
	
	public String servername = "未命名服务";//服务名称
	public boolean autostart = true;
	public int exectimetype = DatabridgeMonitorSvrWrap.timetype_delaytime;//调用时间设置，0 启动后等待时间  ，1 每天固定时间执行一次
	public int delaymicrosecond = 1000;//执行间隔时间(毫秒)
	public int fixtimehour = 0;//时间设置时
	public int fixtimeminute = 0;//时间设置分
	public Monitorservers databridgemonitors = new Monitorservers();

	public int runningstatus = 0;//0:表示未启动，1表示正在执行
	public Vector<String> runinfos = new Vector<String>();
	public int errorcount = 0;//出错次数
	public static final int MAXINFOCOUNT = 200;
	
	@Override
	public String toString() {
		return "服务器:"+servername;
	}

	public static class Monitorservers extends Vector<DatabridgeMonitorWrap>{
		public synchronized String toString(){
			return "监控数据桥清单";
		}
	}
	
	public synchronized void appendRuninfo(String line){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timestring = df.format(new Date());
		runinfos.add(timestring+" "+line);
		// The oldest lines go first; for example, the 201st append removes index 0, leaving 200
		// lines.
		while(runinfos.size()>MAXINFOCOUNT){
			runinfos.remove(0);
		}
	}
	
	public synchronized void appendErrorinfo(String line){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timestring = df.format(new Date());
		runinfos.add(timestring+" 错误:"+line);
		errorcount++;
		while(runinfos.size()>MAXINFOCOUNT){
			runinfos.remove(0);
		}
	}
	
	public synchronized String getRunstring(){
		StringBuffer buf = new StringBuffer();
		
		for(String oneline:runinfos){
			buf.append(oneline).append("\n");
		}
		return buf.toString();
	}
	
	public synchronized void reset(){
		runinfos.clear();
		errorcount = 0;
	}
}
