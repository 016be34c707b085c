/*
 * Formats Unix times given in seconds as month-day-time display strings through one shared
 * instance that holds reusable SimpleDateFormat objects. Most changeStyle methods turn seconds
 * into milliseconds and compare the result with the start-year value from Global. Earlier times
 * get a pattern with the year, and later ones a shorter pattern without it. Then one leading zero
 * is removed.
 */
package com.lanroro.mobile.chinababy.common;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeChangeUtils {
	
	/**
	 * Eagerly created single instance; getIntence always returns this same object, so the
	 * formatters below are shared by every caller.
	 */
	private static TimeChangeUtils intence = new TimeChangeUtils();
	public static TimeChangeUtils getIntence()
	{
		return intence;
	}
	
	
	private SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
	private SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm");
	private SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy年MM月dd日");
	private SimpleDateFormat sdfc = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	private SimpleDateFormat sdf2c = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	private SimpleDateFormat sdf4 = new SimpleDateFormat("MM月dd日 HH:mm");
	private SimpleDateFormat sdf4c = new SimpleDateFormat("MM-dd HH:mm");
	
	public String changeStyle1(int time){
		// Seconds to milliseconds; the 1000L makes the product long, because an int multiply would
		// overflow (1,500,000,000 s becomes 1,500,000,000,000 ms, past the int range).
		long time2 = time * 1000L;
		long year = Global.getInstance().getStartYear();
		Log.d("TimeChangeUtils", "time=" +time+"time2="+time2+"year"+ year);
		Date date = new Date(time2);
		String str;
		// The start-year value is compared in milliseconds: a time before it is formatted with the
		// year, and any later time without it.
		if(time2 < year)
		{
			str = sdfc.format(date);
		}
		else
		{
			str = sdf.format(date);
		}
		// Drops only the first character when it is '0', so a month "03" is shown as "3" while the
		// day and hour keep their zeros.
		if(str != null && str.length()>0 &&  str.substring(0, 1).equals("0"))
		{
			str = str.substring(1);
		}
		return str;
	}
	public String changeStyle2(int time){
		long time2 = time * 1000L;
		long year = Global.getInstance().getStartYear();
		Log.d("TimeChangeUtils", "time=" +time+"time2="+time2+"year"+ year);
		Date date = new Date(time2);
		String str;
		if(time2 < year)
		{
			str = sdf2c.format(date);
		}
		else
		{
			str = sdf2.format(date);
		}
		if(str != null && str.length()>0 &&  str.substring(0, 1).equals("0"))
		{
			str = str.substring(1);
		}
		return str;
	}
	public String changeStyle4(int time){
		long time2 = time * 1000L;
		long year = Global.getInstance().getStartYear();
		Log.d("TimeChangeUtils", "time=" +time+"time2="+time2+"year"+ year);
		Date date = new Date(time2);
		String str;
		// Both branches format with the same month-day pattern, so this method's output never
		// contains a year.
		if(time2 < year){
			str = sdf4c.format(date);
		}else{
			str = sdf4c.format(date);
		}
		if(str != null && str.length()>0 &&  str.substring(0, 1).equals("0"))
		{
			str = str.substring(1);
		}
		return str;
	}
	
	/**
	 * Unlike the other methods, this one has no start-year check and no zero stripping, so the
	 * result always shows the full year and a two-digit month.
	 */
	public String changeStyle3(int time){
		long time2 = time * 1000L;
		Date date = new Date(time2);
		return sdf3.format(date);
	}
	
	
	/**
	 * Same flow as changeStyle2 but takes a long; multiplying a very large long by 1000 can still
	 * wrap around.
	 */
	public String changeStyle2long(long time){
		long time2 = time * 1000L;
		long year = Global.getInstance().getStartYear();
		Log.d("TimeChangeUtils", "time=" +time+"time2="+time2+"year"+ year);
		Date date = new Date(time2);
		String str;
		if(time2 < year)
		{
			str = sdf2c.format(date);
		}
		else
		{
			str = sdf2.format(date);
		}
		if(str != null && str.length()>0 &&  str.substring(0, 1).equals("0"))
		{
			str = str.substring(1);
		}
		return str;
	}
}
