/*
 * Holds a named report style with a pivot-table model, converted to and from one line of JSON by
 * the Gson built by Stylegson.create(); save writes that line to a file and create reads it back.
 */
package com.callebex.npserver.rptcenter.wrap;

import com.google.gson.Gson;
import com.callebex.npserver.rptcenter.pivottable.PivottablemodelWrap;
import com.callebex.npserver.rptcenter.pivottable.model.Pivottablemodel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

public class RptstyleWrap {
	public static final String STYLE_PIVOTTABLE="pivottable";
	
	
	public String stylename="";
	public String  styletype=STYLE_PIVOTTABLE;//样式分类
	public PivottablemodelWrap pivotmodelwrap=new PivottablemodelWrap();
	public boolean queryflag=true;
	
	public RptstyleWrap() {
		
	}
	public RptstyleWrap(String stylename)
	{
		this.stylename=stylename;
	}
	
	/**
	 * Builds a new Pivottablemodel and fills it from the stored wrap.
	 */
	public Pivottablemodel createPivotemodel()
	{
		Pivottablemodel result=new Pivottablemodel();
		result.copyFrom(pivotmodelwrap);
		return result;
		
	}
	
	
	
	
	/**
	 * The model is copied through copy(); queryflag is not copied.
	 */
	public void copyFrom(RptstyleWrap other)
	{
		this.stylename=other.stylename;
		this.styletype=other.styletype;
		this.pivotmodelwrap=other.pivotmodelwrap.copy();
		
	}
	/**
	 * Reads only the first line; a file that is empty or has an empty first line gives null.
	 */
	public static RptstyleWrap create(File f) throws Exception
	{
		BufferedReader br=null;
		try
		{
			br=new BufferedReader(new FileReader(f));
			String line=br.readLine();
			if(line!=null&&line.length()>0)
			{
				return create(line);
			}
			else
			{
				return null;
			}
		}finally
		{
			if(br!=null)
			{
				br.close();
			}
		}
	}
	public static RptstyleWrap create(String json)
	{
		return Stylegson.create().fromJson(json, RptstyleWrap.class);
	}
	public String toGson()
	{
		return Stylegson.create().toJson(this);
	}
	/**
	 * Overwrites the file with one JSON line, the format that create(File) reads.
	 */
	public void save(File f) throws Exception
	{
		PrintWriter pw=null;
		try
		{
			pw=new PrintWriter(new FileWriter(f));
			pw.println(this.toGson());
			pw.flush();
		}finally
		{
			if(pw!=null)
			{
				pw.close();
			}
		}
	}
	
}
