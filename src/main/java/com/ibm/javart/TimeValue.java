/*
 * Base for time-of-day values held as milliseconds and stored in a buffer as six digit characters
 * HHMMSS, in ASCII or EBCDIC. When loaded digits do not form a valid time, the raw six bytes are
 * kept in shadow and written back unchanged. While shadow is set, getValue raises a data format
 * error, and setValue clears it. The static convert methods turn text into milliseconds, first
 * with a format mask and then with a lenient digit scan.
 */
package com.ibm.javart;

import com.ibm.javart.resources.Program;
import com.ibm.javart.util.DateTimeUtil;
import com.ibm.javart.util.JavartUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class TimeValue extends Value {

	private static final long serialVersionUID = 70L;
	
	/**
	 * Transient, so default serialization skips it; TimeItem writes and restores it separately.
	 */
	protected transient long millis;
	protected Calendar cal;
	/**
	 * Raw six bytes of a loaded time that failed the range check; null whenever millis holds the
	 * value.
	 */
	protected byte[] shadow;
	
	public TimeValue(String name, int nullStatus, String signature) {
		super(name, nullStatus, signature);
	}
	
	//info
	@Override
	public byte getEglType() {
		return 18;
	}
	@Override
	public int getValueType() {
		return 18;
	}
	public long getValue(Program callingProgram) throws JavartException {
		if(shadow == null) {
			return millis;
		}
		// A value held only as raw bytes has no milliseconds to return.
		JavartUtil.throwDataFormatException(name(), callingProgram);
		return 0;
	}
	public void setValue(long millis) {
	    this.millis = millis;
	    shadow = null;
	}
	
	@Override
	public String toConcatString(Program callingProgram) throws JavartException {
	    try{
        // The pattern comes from the program's default time format; SimpleDateFormat throws
        // IllegalArgumentException on a bad pattern, which is reported as EGL0104E.
        return new SimpleDateFormat(callingProgram.egl__core__StrLib.defaultTimeFormat.getValue()
                ).format(new Time(getValue(callingProgram)));
	    }
	    catch( IllegalArgumentException e ) {
	        JavartUtil.throwRuntimeException("EGL0104E", JavartUtil.errorMessage(callingProgram, "EGL0104E", 
	                new Object[] { callingProgram.egl__core__StrLib.defaultTimeFormat.getValue() }), callingProgram );
	    }
	    return null;
	}
	
	//data
	@Override
	public void storeInBuffer(ByteStorage buffer) {
		if(shadow != null) {
			buffer.storeBytes(shadow);
			return;
		}
		// Adding the default zone's offset makes the digits show local time; with millis 3,723,000
		// and offset 0, seconds is 3723, so hh is 1, mm is 2 and ss is 3, written as 010203.
		int offset = DateTimeUtil.DEFAULT_TIME_ZONE.getOffset(millis);
		long milli = millis + offset;
		long seconds = milli/1000;
		int ss = (int)(seconds % 60);
		long minutes = seconds/60;
		int mm = (int)(minutes % 60);
		int hh = (int)((minutes/60) % 24);
		
		int position = buffer.getPosition();
		buffer.ensureCapacity(position + 6);
		byte[] byteArray = buffer.getBytes();
		// Each digit gets its character zone, so 7 becomes 0x37 in ASCII and 0xF7 in EBCDIC.
		int mask = buffer.isAscii()? 0x30:0xF0;
		byteArray[position] = (byte)((hh/10) + mask);
		byteArray[position + 1] = (byte)((hh%10) + mask);
		byteArray[position + 2] = (byte)((mm/10) + mask);
		byteArray[position + 3] = (byte)((mm%10) + mask);
		byteArray[position + 4] = (byte)((ss/10) + mask);
		byteArray[position + 5] = (byte)((ss%10) + mask);
		
		buffer.setPosition(position + 6);
	}
	
	@Override
	public void loadFromBuffer(ByteStorage buffer, Program callingProgram) {
		int position = buffer.getPosition();
		buffer.ensureAvailable(6);
		byte[] byteArray = buffer.getBytes();
		// bytes are signed, so the EBCDIC zone 0xF0 is compared as -16
		int mask = (buffer.isAscii())? 0x30:-16;
	
		int hh = (byteArray[position] - mask)*10 + (byteArray[position + 1] - mask);
		int mm = (byteArray[position + 2] - mask)*10 + (byteArray[position + 3] - mask);
		int ss = (byteArray[position + 4] - mask)*10 + (byteArray[position + 5] - mask);
		
		// Non-digit bytes usually land outside these ranges; an ASCII space gives 0x20 - 0x30 =
		// -16, so hh goes negative. Such bytes are kept raw in shadow and not parsed into a time.
		if(hh < 0 || hh > 23 || mm < 0 || mm > 59 || ss < 0 || ss > 59) {
			shadow = new byte[6];
			buffer.loadBytes(shadow);
		}
		else {
			// The calendar is created once and reused, so only its time fields change on each load
			// and its date fields stay as they were.
			if(cal == null) {
				cal = DateTimeUtil.getNewCalendar();
			}
			cal.set(Calendar.HOUR_OF_DAY, hh);
			cal.set(Calendar.MINUTE, mm);
			cal.set(Calendar.SECOND, ss);
			cal.set(Calendar.MILLISECOND, 0);
			
			millis = cal.getTimeInMillis();
			shadow = null;
			
			buffer.setPosition(position + 6);
		}
		
		if( getNullStatus() == -1 ) {
            setNullStatus(0);
        }
	}
	
	/**
	 * Tries the program's default time format first; on ParseException it scans the trimmed text
	 * for up to three groups of at most two digits each. "9h 5m 7s" gives 9, 5 and 7, and "12345"
	 * gives 12, 34 and 5. "14:30" ends during the minutes, so ss stays -1 and the type cast error
	 * is raised.
	 */
	public static long convert(Program callingProgram, String value) throws JavartException {
		value = value.trim();
		Calendar calendar = DateTimeUtil.getNewCalendar();
		try {
			return convert(value, callingProgram.egl__core__StrLib.defaultTimeFormat.getValue());
		}
		catch(ParseException e) {
			int hh = -1;
			int mm = -1;
			int ss = -1;
			int length = value.length();
			parse: {
				if(length > 0) {
					int index = 0;
					char c;
					// skip to the first digit
					do {
						if(index >= length) {
							break parse;
						}
						c = value.charAt(index++);
					} while(!('0' <= c && c <= '9'));
					
					// hours: at most two digits
					hh = 0;
					for(int count = 0; '0' <= c && c <= '9' && count < 2; count++) {
						hh = hh*10 + c - '0';
						if(index >= length) {
							break parse;
						}
						c = value.charAt(index++);
					}
					
					// Skips non-digits until the minutes start; running out of text leaves mm and
					// ss at -1.
					minutes: while(true) {
						if('0' <= c && c <= '9') {
							mm = 0;
							for(int count = 0; '0' <= c && c <= '9' && count < 2; count++) {
								mm = mm*10 + c - '0';
								if(index >= length) {
									break minutes;
								}
								c = value.charAt(index++);
							}
							
							while(!('0' <= c && c <= '9')) {
								if(index >= length) {
									break minutes;
								}
								c = value.charAt(index++);
							}
							ss = 0;
							for(int count = 0; '0' <= c && c <= '9' && count < 2; count++) {
								ss = ss*10 + c - '0';
								if(index >= length) {
									break;
								}
								c = value.charAt(index++);
							}
							break;
						}
						if(index >= length) {
							break;
						}
						c = value.charAt(index++);
					}
				}
			}
			// The time fields of the fresh calendar are cleared and the parsed parts are added, so
			// 12:34:05 adds 45,245,000 ms.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			if(hh >= 0 && hh <= 23 && mm >= 0 && mm <= 59 && ss >= 0 && ss <= 59) {
				return calendar.getTimeInMillis() + (3600000l*hh) + (60000l*mm) + (1000l*ss);
			}
			JavartUtil.throwTypeCastException(value, "string", "time", callingProgram);
			return 0L;
			
		}	
	}
	
	/**
	 * Only hour, minute and second are taken from the parsed date and set on a fresh calendar, so
	 * the date part comes from that calendar and not from the text.
	 */
	public static long convert(String value, String timeMask) throws ParseException {
		synchronized (DateTimeUtil.LOCK) {
			Calendar calendar = DateTimeUtil.getNewCalendar();
			Date date = DateTimeUtil.getDateFormat(timeMask).parse(value);
			Calendar tmpCal = (Calendar)calendar.clone();
			tmpCal.setTime(date);
			calendar.set(Calendar.HOUR_OF_DAY, tmpCal.get(Calendar.HOUR_OF_DAY));
			calendar.set(Calendar.MINUTE, tmpCal.get(Calendar.MINUTE));
			calendar.set(Calendar.SECOND, tmpCal.get(Calendar.SECOND));
			calendar.set(Calendar.MILLISECOND, 0);
			return calendar.getTimeInMillis();
		}
		
	}
	
	@Override
	public int sizeInBytes() {
		return 6;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The calendar is copied so that loads into the clone set fields on its own cal; shadow is
		// not copied here.
		TimeValue c = (TimeValue)super.clone();
		if(cal != null) {
			c.cal = (Calendar)cal.clone();
		}
		return c;
	}
	
	/**
	 * Provides custom deserialization of this class.
	 * 
	 * @param in
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		//set signature
		signature = JavartUtil.signatureFromItem(this);
	}
	

}
