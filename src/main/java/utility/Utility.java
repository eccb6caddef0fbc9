/*
 * Holds helpers that encode integer ids as octal text and back, turn Gregorian dates into Jalali
 * date strings, format clock times, parse slash-separated dates and map category numbers to header
 * text. GetShortDate and GetShortDateTime read a java.util.Date through its deprecated getters and
 * pass the fields to gregorian_to_jalali_short, whose day arithmetic gregorian_to_jalali repeats
 * line for line. No method keeps state between calls.
 */
package utility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utility {
	
	/**
	 * Rows per page, 10 by default; public and mutable, and no method in this class reads it.
	 */
	public int rowPerPage = 10;
	
	public Utility(){ 
	}
	
	/**
	 * Encodes id*19+2755 as octal text; e.g. 1 gives 2774, written "5326". A null id gives null.
	 * The arithmetic is int, so ids above 113025310 wrap around.
	 */
	public String intCoding(Integer id) {
		String count_str = null;
		if (id!=null){
			id = (id*19)+2755;
			count_str = Integer.toOctalString(id);
		}
		return count_str;
	}

	/**
	 * Reverses intCoding by parsing octal, subtracting 2755 and dividing by 19, so "5326" gives 1.
	 * Null, the literal "null" and the empty string give null. Non-octal digits make parseInt
	 * throw NumberFormatException, and other octal text still decodes because the division
	 * truncates.
	 */
	public Integer intDecoding(String id_str) {

		Integer count = null;
		if (id_str == null || id_str.equals("null") || id_str.equals("")) {
			count = null;
		} else {
 
			count = Integer.parseInt(id_str, 8);
			count = (count-2755) ;
			count = (count/19);
		}
		return count;
	}

	// Converts a Gregorian date to a long Jalali date string
	public String gregorian_to_jalali(int gy1, int gm1, int gd1,int GetDay) {
		// Gregorian lengths are for a common year, with the leap day added separately below; the
		// last Jalali entry is never tested by the month loop, which leaves all remaining days in
		// month 12.
		int[] g_days_in_month = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
		int[] j_days_in_month = new int[]{31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29};	
 
		
		// Zero-based year since 1600 and zero-based month and day, so g_day_no becomes the count
		// of days since 1 January 1600.
		int gy = gy1-1600;
		int gm = gm1-1;
		int gd = gd1-1;
	 
		// Adds one day per earlier leap year: multiples of 4 below gy, minus centuries, plus
		// multiples of 400, with 1600 itself counted as leap.
		int g_day_no = 365*gy+ doubleToInt((gy+3)/4)-doubleToInt((gy+99)/100)+doubleToInt((gy+399)/400);
 
		
		for (int i=0; i < gm; ++i)
		    g_day_no += g_days_in_month[i];
		// The year's own leap day counts only from March on; e.g. 20 March 2024 has gy 424, gets
		// 59 for January and February, then 1 more here, ending at 154942.
		if (gm>1 && ((gy%4==0 && gy%100!=0) || (gy%400==0)))
		    /* leap and after Feb */
		    g_day_no++;
		g_day_no += gd;
	 
		// Subtracting 79 moves the origin to day 79 of 1600 (20 March), which the code treats as
		// the first day of Jalali year 979.
		int j_day_no = g_day_no-79;
		
	 
		// Splits off 12053-day blocks of 33 Jalali years (33*365 plus 8 leap days), then 1461-day
		// four-year blocks. For 20 March 2024, 154863 leaves 10227 after 12 blocks, exactly 7
		// four-year blocks, so jy = 979+396+28 = 1403 with 0 days left.
		int j_np = doubleToInt(j_day_no/ 12053); 
		j_day_no %= 12053;
	 
		int jy = 979+33*j_np+4*doubleToInt(j_day_no/1461); 
	 
		j_day_no %= 1461;
	 
		// The first year of each four-year block has 366 days and later ones 365, hence the -1
		// before dividing and taking the remainder; e.g. 366 gives one more year and day 0.
		if (j_day_no >= 366) {
		    jy += doubleToInt((j_day_no-1)/ 365);
		    j_day_no = (j_day_no-1)%365;
		}
		int i;
			// Peels off whole months while days remain, so jm stays within 1..12 and jd is the
			// 1-based day; the example's 0 days give month 1, day 1.
			for (i = 0; i < 11 && j_day_no >= j_days_in_month[i]; ++i) {
			j_day_no -= j_days_in_month[i];
		}
		int jm = i+1;
		int jd = j_day_no+1;
		String shnbh=null,mm=null;
		// Values outside 0..6 leave shnbh null, and the concatenation below then writes "null".
		switch (GetDay) {
		case 0:     shnbh = "شنبه";       break;
		case 1:     shnbh = "یکشنبه";         break;
		case 2:     shnbh = "دوشنبه";           break;
		case 3:     shnbh = "سه شنبه";        break;
		case 4:     shnbh = "چهارشنبه";        break;
		case 5:     shnbh = "پنجشنبه";        break;
		case 6:     shnbh = "جمعه";       break;
		}
		
		// jm stays within 1..12, so mm is always set.
		switch (jm) {
		case 1:     mm = "فروردین";       break;
		case 2:     mm = "اردیبهشت";         break;
		case 3:     mm = "خرداد";           break;
		case 4:     mm = "تیر";        break;
		case 5:     mm = "مرداد";        break;
		case 6:     mm = "شهریور";        break;
		case 7:     mm = "مهر";       break;
		case 8:     mm = "ابان";       break;
		case 9:     mm = "آذر";       break;
		case 10:     mm = "دی";       break;
		case 11:     mm = "بهمن";       break;
		case 12:     mm = "اسفند";       break;
		
		}
		// The result is fixed leading text followed by weekday name, day, month name and year,
		// separated by spaces.
		String s = "\u0637\u00b7\u0622\u00a7\u0637\u00b8\u00e2\u20ac\u00a6\u0637\u00b7\u0622\u00b1\u0637\u00b8\u062b\u2020\u0637\u00b7\u0622\u00b2 ";
		s += shnbh + " ";
		s += Integer.toString(jd) + " ";
		s += mm + " ";
		s += Integer.toString(jy);
		
		return s;
	}
	
	// Converts a Gregorian date to a short Jalali date string (yyyy/MM/dd)
	public String gregorian_to_jalali_short(int gy1, int gm1, int gd1,
			int GetDay) {
		// Same day counting as gregorian_to_jalali; a change to either copy needs the same change
		// in the other to keep both outputs in step.
		int[] g_days_in_month = new int[] { 31, 28, 31, 30, 31, 30, 31, 31,
				30, 31, 30, 31 };
		int[] j_days_in_month = new int[] { 31, 31, 31, 31, 31, 31, 30, 30,
				30, 30, 30, 29 };

		int gy = gy1 - 1600;
		int gm = gm1 - 1;
		int gd = gd1 - 1;

		int g_day_no = 365 * gy + doubleToInt((gy + 3) / 4)
				- doubleToInt((gy + 99) / 100) + doubleToInt((gy + 399) / 400);

		for (int i = 0; i < gm; ++i)
			g_day_no += g_days_in_month[i];
		if (gm > 1 && ((gy % 4 == 0 && gy % 100 != 0) || (gy % 400 == 0)))
			/* leap and after Feb */
			g_day_no++;
		g_day_no += gd;

		int j_day_no = g_day_no - 79;

		int j_np = doubleToInt(j_day_no / 12053);
		j_day_no %= 12053;

		int jy = 979 + 33 * j_np + 4 * doubleToInt(j_day_no / 1461);

		j_day_no %= 1461;

		if (j_day_no >= 366) {
			jy += doubleToInt((j_day_no - 1) / 365);
			j_day_no = (j_day_no - 1) % 365;
		}
		int i;
		int jm;

		for (i = 0; i < 11 && j_day_no >= j_days_in_month[i]; ++i) {
			j_day_no -= j_days_in_month[i];
		}

		jm = i + 1;

		String mm = null; 
		// Two-digit month; jm stays within 1..12, so mm is never null.
		switch (jm) {
		case 1:
			mm = "01";
			break;
		case 2:
			mm = "02";
			break;
		case 3:
			mm = "03";
			break;
		case 4:
			mm = "04";
			break;
		case 5:
			mm = "05";
			break;
		case 6:
			mm = "06";
			break;
		case 7:
			mm = "07";
			break;
		case 8:
			mm = "08";
			break;
		case 9:
			mm = "09";
			break;
		case 10:
			mm = "10";
			break;
		case 11:
			mm = "11";
			break;
		case 12:
			mm = "12";
			break;

		}

		// The day is padded to two digits and the year is written as is, e.g. 1403/01/01.
		String d_str = Integer.toString(j_day_no + 1);
		if (d_str.length() == 1) {
			d_str = '0' + d_str;
		}
		String s = null; 
			s =	Integer.toString(jy) + '/'
					+ mm + '/'
					+ d_str;
		 
		return s;
	}
	
	/**
	 * Truncates toward zero through Double.intValue; each call here passes an int quotient, so the
	 * value comes back unchanged.
	 */
	private int doubleToInt(double f) {
	    Double fint = Double.valueOf(f);
	    return fint.intValue();
	}
	
	/**
	 * The deprecated getters give local fields, with years since 1900 and 0-based months, hence
	 * +1900 and +1. For 20 March 2024 14:05:09 the result is "1403/01/01 14:05:09".
	 */
	public String GetShortDateTime(Date now)
	{
		//-----Detect Date--------
		int GetDay = (int) now.getDay();
		int GetMonth = (int) now.getMonth();
		int GetDate = (int) now.getDate();
		int GetYear = (int) now.getYear();
		
		Utility obj = new Utility();
		String d = obj.gregorian_to_jalali_short(GetYear + 1900, GetMonth + 1,GetDate,GetDay);
		
		DateFormat objFormatter;
		objFormatter = new SimpleDateFormat("HH:mm:ss");
		
		return d + " " + objFormatter.format(now);
		
	}
	
	/**
	 * Jalali date part only, e.g. "1403/01/01".
	 */
	public String GetShortDate(Date now)
	{
		int GetDay = (int) now.getDay();
		int GetMonth = (int) now.getMonth();
		int GetDate = (int) now.getDate();
		int GetYear = (int) now.getYear();
		
		Utility obj = new Utility();
		String d = obj.gregorian_to_jalali_short(GetYear + 1900, GetMonth + 1,GetDate,GetDay);
		
		return d;
	}
	
	/**
	 * 24-hour clock time with seconds, in the default time zone.
	 */
	public String GetShortTime(Date now)
	{	
		DateFormat objFormatter;
		objFormatter = new SimpleDateFormat("HH:mm:ss");
		return objFormatter.format(now);
	}
	
	
	/**
	 * Returns fixed header text for category ids 1 to 12 and 99; any other id yields the empty
	 * string.
	 */
	public String Get_TaskHeaderStr(int CatID) {
		String header_str = "";

		switch (CatID) {
		case 1:
			header_str = "\u0637\u00b7\u0622\u00ae\u0637\u00b7\u0622\u00b7\u0637\u00b7\u0622\u00a7\u0637\u061b\u0625\u2019 14848 (\u0637\u00b7\u0622\u00a7\u0637\u00b7\u0622\u00b1\u0637\u00b7\u0639\u00be\u0637\u00b7\u0622\u00a8\u0637\u00b7\u0622\u00a7\u0637\u00b7\u0622\u00b7)";
			break;
		case 2:
			header_str = "\u0637\u00b7\u0622\u00ae\u0637\u00b7\u0622\u00b7\u0637\u00b7\u0622\u00a7\u0637\u061b\u0625\u2019 78 (\u0637\u00b9\u0622\u00a9\u0637\u00b7\u0622\u00a7\u0637\u00b7\u0622\u00b1\u0637\u00b7\u0639\u00be \u0637\u00b7\u0637\u203a\u0637\u061b\u0625\u2019\u0637\u00b7\u0622\u00b1 \u0637\u00b8\u0638\u00be\u0637\u00b7\u0622\u00b9\u0637\u00b7\u0622\u00a7\u0637\u00b8\u00e2\u20ac\u200d)";
			break;
		case 3:
			header_str = "\u0637\u00b7\u0622\u00ae\u0637\u00b7\u0622\u00b7\u0637\u00b7\u0622\u00a7\u0637\u061b\u0625\u2019 87 (\u0637\u00b7\u0622\u00ae\u0637\u00b7\u0622\u00b7\u0637\u00b7\u0622\u00a7\u0637\u00b8\u00e2\u20ac\u060c\u0637\u00b7\u0622\u00a7\u0637\u061b\u0625\u2019 \u0637\u00b8\u062b\u2020\u0637\u00b7\u0622\u00a8 \u0637\u00b7\u0622\u00b3\u0637\u00b7\u0622\u00b1\u0637\u00b8\u062b\u2020\u0637\u061b\u0625\u2019\u0637\u00b7\u0622\u00b3 \u0637\u00b7\u0622\u00a7\u0637\u00b8\u00e2\u20ac\u00a6\u0637\u00b7\u0622\u00af\u0637\u00b7\u0622\u00a7\u0637\u00b7\u0622\u00af)";
			break;
		case 4:
			header_str = "\u0637\u00b7\u0622\u00ae\u0637\u00b7\u0622\u00b7\u0637\u00b7\u0622\u00a7\u0637\u061b\u0625\u2019 88 (\u0637\u00b7\u0622\u00ae\u0637\u00b7\u0622\u00b7\u0637\u00b7\u0622\u00a7\u0637\u00b8\u00e2\u20ac\u060c\u0637\u00b7\u0622\u00a7\u0637\u061b\u0625\u2019 \u0637\u00b8\u062b\u2020\u0637\u00b7\u0622\u00a8 \u0637\u00b7\u0622\u00b3\u0637\u00b7\u0622\u00b1\u0637\u00b8\u062b\u2020\u0637\u061b\u0625\u2019\u0637\u00b7\u0622\u00b3 \u0637\u00b7\u0622\u00a7\u0637\u061b\u0625\u2019\u0637\u00b7\u0622\u00b3\u0637\u00b7\u0622\u00a7\u0637\u00b9\u0622\u00a9\u0637\u00b8\u062b\u2020)";
			break;
		case 5:
			header_str = "\u0637\u00b7\u0622\u00ae\u0637\u00b7\u0622\u00b7\u0637\u00b7\u0622\u00a7\u0637\u061b\u0625\u2019 55 (\u0637\u00b7\u0622\u00b1\u0637\u00b8\u00e2\u20ac\u00a6\u0637\u00b7\u0622\u00b2 \u0637\u00b9\u0622\u00a9\u0637\u00b7\u0622\u00a7\u0637\u00b7\u0622\u00b1\u0637\u00b7\u0639\u00be \u0637\u00b7\u0622\u00a7\u0637\u00b7\u0622\u00b4\u0637\u00b7\u0639\u00be\u0637\u00b7\u0622\u00a8\u0637\u00b7\u0622\u00a7\u0637\u00b8\u00e2\u20ac\u060c)";
			break;
		case 6:
			header_str = "\u0637\u00b7\u0622\u00ae\u0637\u00b7\u0622\u00b7\u0637\u00b7\u0622\u00a7\u0637\u061b\u0625\u2019 12 (\u0637\u00b7\u0639\u00be\u0637\u00b7\u0622\u00b1\u0637\u00b7\u0622\u00a7\u0637\u00b9\u0622\u00a9\u0637\u00b8\u00e2\u20ac\u00a0\u0637\u00b7\u0622\u00b4 \u0637\u00b8\u00e2\u20ac\u00a0\u0637\u00b7\u0622\u00a7\u0637\u00b8\u00e2\u20ac\u00a6\u0637\u00b7\u0622\u00b9\u0637\u00b7\u0639\u00be\u0637\u00b7\u0622\u00a8\u0637\u00b7\u0622\u00b1)";
			break;
		case 7:
			header_str = "\u0637\u00b7\u0622\u00ae\u0637\u00b7\u0622\u00b7\u0637\u00b7\u0622\u00a7\u0637\u061b\u0625\u2019 38 (\u0637\u00b7\u0639\u00be\u0637\u00b9\u0622\u00a9\u0637\u00b7\u0622\u00b1\u0637\u00b7\u0622\u00a7\u0637\u00b7\u0622\u00b1 3 \u0637\u00b7\u0622\u00a8\u0637\u00b7\u0622\u00a7\u0637\u00b7\u0622\u00b1 \u0637\u00b7\u0622\u00a7\u0637\u00b7\u0622\u00b4\u0637\u00b7\u0639\u00be\u0637\u00b7\u0622\u00a8\u0637\u00b7\u0622\u00a7\u0637\u00b8\u00e2\u20ac\u060c \u0637\u00b7\u0622\u00b1\u0637\u00b8\u00e2\u20ac\u00a6\u0637\u00b7\u0622\u00b2)";
			break;
		case 8:
			header_str = "\u0637\u00b7\u0622\u00ae\u0637\u00b7\u0622\u00b7\u0637\u00b7\u0622\u00a7\u0637\u061b\u0625\u2019 80 (\u0637\u00b7\u0622\u00a7\u0637\u00b7\u0622\u00b4\u0637\u00b9\u0622\u00a9\u0637\u00b7\u0622\u00a7\u0637\u00b8\u00e2\u20ac\u200d \u0637\u00b7\u0622\u00af\u0637\u00b7\u0622\u00b1 \u0637\u00b8\u0622\u00be\u0637\u00b7\u0622\u00b1\u0637\u00b7\u0622\u00af\u0637\u00b7\u0622\u00a7\u0637\u00b7\u0622\u00b2\u0637\u00b7\u0622\u00b4 \u0637\u00b7\u0639\u00be\u0637\u00b7\u0622\u00b1\u0637\u00b7\u0622\u00a7\u0637\u00b9\u0622\u00a9\u0637\u00b8\u00e2\u20ac\u00a0\u0637\u00b7\u0622\u00b4)";
			break;
		case 9:
			header_str = "\u0637\u00b7\u0622\u00b9\u0637\u00b7\u0622\u00af\u0637\u00b8\u00e2\u20ac\u00a6 \u0637\u00b8\u00e2\u20ac\u00a0\u0637\u00b8\u00e2\u20ac\u00a6\u0637\u00b7\u0622\u00a7\u0637\u061b\u0625\u2019\u0637\u00b7\u0622\u00b4 \u0637\u00b8\u00e2\u20ac\u00a6\u0637\u00b8\u00e2\u20ac\u00a0\u0637\u00b8\u062b\u2020\u0637\u061b\u0625\u2019 \u0637\u00b7\u0622\u00ae\u0637\u00b7\u0622\u00af\u0637\u00b8\u00e2\u20ac\u00a6\u0637\u00b7\u0622\u00a7\u0637\u00b7\u0639\u00be \u0637\u00b8\u062b\u2020\u0637\u061b\u0625\u2019\u0637\u00b9\u0639\u00a9\u0637\u00b8\u00e2\u20ac\u060c";
			break;
		case 10:
			header_str = "\u0637\u00b7\u0622\u00b1\u0637\u00b8\u062b\u2020\u0637\u00b7\u0622\u00b4\u0637\u00b8\u00e2\u20ac\u00a0 \u0637\u00b8\u00e2\u20ac\u00a0\u0637\u00b7\u0622\u00b4\u0637\u00b7\u0622\u00af\u0637\u00b8\u00e2\u20ac\u00a0 \u0637\u00b7\u0622\u00af\u0637\u00b7\u0622\u00b3\u0637\u00b7\u0639\u00be\u0637\u00b9\u0622\u00af\u0637\u00b7\u0622\u00a7\u0637\u00b8\u00e2\u20ac\u060c \u0637\u00b8\u0622\u00be\u0637\u00b8\u062b\u2020\u0637\u00b7\u0622\u00b2";
			break;
		case 11:
			header_str = "\u0637\u00b7\u0622\u00a8\u0637\u00b7\u0622\u00b1\u0637\u00b8\u062b\u2020\u0637\u00b7\u0622\u00b2 \u0637\u00b7\u0622\u00b1\u0637\u00b7\u0622\u00b3\u0637\u00b7\u0622\u00a7\u0637\u00b8\u00e2\u20ac\u00a0\u0637\u061b\u0625\u2019 \u0637\u00b7\u0622\u00af\u0637\u00b7\u0622\u00b3\u0637\u00b7\u0639\u00be\u0637\u00b9\u0622\u00af\u0637\u00b7\u0622\u00a7\u0637\u00b8\u00e2\u20ac\u060c";
			break;
		case 12:
			header_str = "\u0637\u00b7\u0639\u00be\u0637\u00b7\u0637\u203a\u0637\u061b\u0625\u2019\u0637\u061b\u0625\u2019\u0637\u00b7\u0622\u00b1 \u0637\u00b7\u0622\u00b1\u0637\u00b8\u00e2\u20ac\u00a6\u0637\u00b7\u0622\u00b2";
			break;
		case 99:
			header_str = "\u0637\u00b7\u0622\u00b3\u0637\u00b7\u0622\u00a7\u0637\u061b\u0625\u2019\u0637\u00b7\u0622\u00b1";
			break;

		}
		return header_str;
	}

	/**
	 * Parses yyyy/MM/dd as midnight in the default time zone and throws ParseException on text
	 * that does not match. SimpleDateFormat is lenient by default, so a month 13 rolls into the
	 * next year.
	 */
	public Date StrToDate(String DateStr) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

		Date d = sdf.parse(DateStr);

		return d;
	}
	
}
