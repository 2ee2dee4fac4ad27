package com.ibm.javart.services;

import com.ibm.javart.JavartException;
import com.ibm.javart.MonthIntervalValue;
import com.ibm.javart.SecondIntervalValue;
import com.ibm.javart.arrays.DynamicArray;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;
import com.ibm.javart.util.TimestampIntervalMask;

import java.io.Serializable;

/***************************************************************************************
 * Class to convert XSD Duration format to/from long formats in interval objects
 *
 **************************************************************************************/
public class DurationConversions implements Serializable{
	  private static final long serialVersionUID = 70L;
	  /**
	   * Sign kept as a multiplier, 1 or -1, set by parse from a leading '-'.
	   */
	  int negative = 1;
	  long years  = 0;
	  long months = 0; 	
	  long days = 0;  
	  long hours =0; 
	  long minutes =0; 
	  long seconds =0; 

	  /**
	   * Fraction of a second scaled to six digits, e.g. ".5S" gives 500000.
	   */
	  long microSeconds = 0;

	  /**
	     * getMonthIntervalJavaValue - Converts the string to a yyyyMM value. Casting to anything else is an exception.
	     * 
	     * @param monthInterval	The destination primitive
	     * @param duration The string duration to suck the value from
	     * @return The months  value
	     */
	  long getMonthIntervalJavaValue(MonthIntervalValue monthInterval,String duration,Program program)
		  throws JavartException{

		  // Day or time parts cannot be held by a year/month interval, so the cast fails. Only
		  // positive parts count, so "P1Y0D" passes.
		  if (days > 0 || hours > 0 || minutes > 0 || seconds > 0 || microSeconds > 0){//Exception to be thrown
			  TimestampIntervalMask currentPattern =getCurrentPattern(monthInterval.signature());

			  JavartUtil.throwTypeCastException(
					  duration, 
					  sourceType(duration, currentPattern.getYearDigits(), currentPattern.getMonthDigits(), 0, 0, 0, 0, 0), 
					  JavartUtil.getEglTypeFromSignature(monthInterval.signature()),
					  program);
		  }
		  // e.g. "-P1Y2M" gives -1 * (1*12 + 2) = -14 months.
		  return negative*(years*12 + months);
	  }

	  /**
	     * getSecondIntervalJavaValue - Converts the string to a dhmssf value. Casting to anything else is an exception.
	     * 
	     * @param SecondInterval	The destination primitive
	     * @param duration The string duration to suck the value from 
	     * @return The dhmssf interval such as 16:00:00.000000
	     */
	  long[] getSecondIntervalJavaValue(SecondIntervalValue SecondInterval, String duration,Program program)
	  	throws JavartException{
		  // A year or month part cannot be expressed in seconds, so the cast fails.
		  if (years > 0 || months > 0){//Exception to be thrown

			  TimestampIntervalMask currentPattern = getCurrentPattern(SecondInterval.signature());

			  JavartUtil.throwTypeCastException(
					  duration, 
					  sourceType(duration, 0, 0, currentPattern.getDayDigits(), currentPattern.getHourDigits(), currentPattern.getMinuteDigits(), currentPattern.getSecondDigits(), currentPattern.getFractionDigits()), 
					  JavartUtil.getEglTypeFromSignature(SecondInterval.signature()),
					  program);
		  }
		  long retval[] = new long[2];
		  // e.g. "P1DT2H3M4S" gives 86400 + 7200 + 180 + 4 = 93784; the microseconds in element 1
		  // carry no sign.
		  retval[0]= (negative*(days*86400 + hours * 3600 + minutes*60 + seconds));
		  retval[1]= microSeconds;
		  return retval;
	  }

	  /**
	 * Builds the interval mask from the quoted pattern in the signature.
	 * @param signature the type signature
	 * @return the mask, yyyyMM if the signature has no pattern
	 */
	private TimestampIntervalMask getCurrentPattern(String signature) {
		// The pattern is the text between the first two single quotes of the signature.
		int startQuote = signature.indexOf('\'');

		  String currentPatternStr = "yyyyMM";  //default..
		  if (startQuote != -1){
			  currentPatternStr=signature.substring(startQuote+1, signature.indexOf('\'', startQuote+1));
		  }
		return new TimestampIntervalMask(currentPatternStr);
	}
	  
	  private String sourceType(String duration, int mYyear, int mMonth,
			int mDay,
			int mHour, int mMinute,
			int mSecond,
			int mFraction){
		  
		  StringBuilder sb = new StringBuilder();
		  
		  // Where the mask gives no length, the parsed value's own digit count is used, so a zero
		  // field adds no letters; years 123 with mYyear 0 gives "yyy".
		  sb.append(pattern(mYyear == 0 ? getLength(this.years) : mYyear, 'y'));
		  sb.append(pattern(mMonth == 0 ? getLength(this.months) : mMonth, 'M'));

		  sb.append(pattern(mDay == 0 ? getLength(this.days) : mDay, 'd'));
		  
		  sb.append(pattern(mHour == 0 ? getLength(this.hours) : mHour, 'H'));
		  
		  sb.append(pattern(mMinute == 0 ? getLength(this.minutes) : mMinute, 'm'));

		  sb.append(pattern(mSecond == 0 ? getLength(this.seconds) : mSecond, 's'));

		  if (mFraction > 0) {

			  sb.append(pattern( mFraction == 0 ? getLength(this.microSeconds) : mFraction, 'f'));
		  }
		  
		  StringBuilder eTypeSB = new StringBuilder();
		  eTypeSB.append("interval(\"");
		  eTypeSB.append(sb.toString());
		  eTypeSB.append("\")");
		  
		return eTypeSB.toString();
	}

	/**
	 * Decimal digit count of a positive value; 0 for zero or negative values.
	 */
	private int getLength(long value){
		int retval = 0;
		if (value > 0){
			retval = String.valueOf(value).length();
		}
		return retval;
	}
	
	private String pattern(long numChar, char aChar){

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < numChar; i++){
			sb.append(aChar);
		}
		return sb.toString();
	}

	/**
	     * parse -  Parses the string and sets field values
	     * 
	     * @param duration The string to be parsed
	     * @param durationConversionObj The storage location 
	     */
	    private static void parse(String duration, DurationConversions durationConversionObj){

		  duration = duration.trim();
		  // An empty or all-blank string throws StringIndexOutOfBoundsException here.
		  durationConversionObj.negative =  (((duration.charAt(0) == '-') ? -1  : 1));
		  
		  // Without a 'P' startIdx is 0, nothing is parsed and every field stays zero.
		  int startIdx = duration.indexOf('P')+1;
		  int endIdx= startIdx;
		  
		  
		  if(startIdx>0){
			  // Must run before scanning so setValue can tell a time-part minute from a month.
			  duration = setCharForMinute(duration) ;
			  
		      // Each pass reads a run of digits and the designator ending it; trailing digits with
		      // no designator are dropped by the break.
		      while(endIdx < duration.length()){
			      while(endIdx < duration.length() && Character.isDigit(duration.charAt(endIdx))) endIdx++;
			      if(endIdx == duration.length()) break;
			      
			      setValue(duration, durationConversionObj, startIdx, endIdx);
			      // Skips the designator so the next token starts after it.
			      startIdx = ++endIdx;
		      }
		  }
	    }
	  
	  private static void setValue(String duration, DurationConversions durationConversionObj, int startIdx, int endIdx) {
		 long value  = 0;
		  String currentToken = "";
		  // An empty run, such as the 'T' right after 'P', sets nothing.
		  if(endIdx>startIdx){
			  try {
				currentToken = duration.substring(startIdx, endIdx);

				  value=Long.parseLong(currentToken);
				  
				  // For "12.5S", "12" ends at '.' and sets seconds; "5" ends at 'S' and, because
				  // the string holds a '.', is read as a fraction.
				  switch (duration.charAt(endIdx)){
				  	case 'Y': durationConversionObj.years=value;
				  		break;
				  	case 'M': durationConversionObj.months=value;
				  		break;
				  	case 'm': durationConversionObj.minutes=value;
				  		break;
				  	case 'D': durationConversionObj.days=value;
				  		break;
				  	case 'H': durationConversionObj.hours=value;
				  		break;
				  	case 'S':  
				  		if (duration.indexOf('.') == -1){
				  			durationConversionObj.seconds=value;
				  		} else {
				  			// The fraction is cut or right-padded to six digits: "5" becomes
				  			// "500000", "1234567" becomes "123456". Tokens too large for a long
				  			// never get here; the catch drops them.
				  			if (currentToken.length() > 6){
				  				currentToken = currentToken.substring(0, 6);
				  			}

				  			while (currentToken.length() < 6){
				  				currentToken = currentToken+'0';
				  			}
				  			durationConversionObj.microSeconds= Long.parseLong(currentToken);
				  		}
				  		break;
				  	case '.': durationConversionObj.seconds=value;
				  		break;
				  }
				  
			} catch (NumberFormatException e) {
				/* Values that cannot be parsed are ignored. */
					}
		  } 
	  }
	  /**
	 * setCharForMinute - For conversions, the marker for minute duration should be lowercase, so here
	 * we are going to take an incoming string, find the Ms, check if they are in the time component
	 * and make the 'M' an 'm'
	 * @param duration
	 * @return adjusted duration.
	 */
	private static String setCharForMinute(String duration) {

		StringBuilder sb = new StringBuilder(duration);

		int timeStart = sb.indexOf("T");

		// Only the last 'M' after the 'T' becomes 'm'; without a 'T' every 'M' means months.
		int lastM= sb.lastIndexOf("M");

		if (timeStart != -1 && lastM > timeStart){
			sb.setCharAt(lastM, 'm');
			duration = sb.toString();
		}
		return duration;
	}

	/**
	     * getMonthIntervalValue  
	     * 
	     * @param monthInterval	The destination primitive
	     * @param duration The string  
	     * @return The months interval
	     */
	    static long getMonthIntervalValue(MonthIntervalValue monthInterval, String duration,Program program)
		  	throws JavartException{
		  // A fresh object per call keeps parsed fields from carrying over between conversions.
		  DurationConversions durationConversionObj = new DurationConversions();

		  DurationConversions.parse(duration, durationConversionObj);
		  
		  return durationConversionObj.getMonthIntervalJavaValue(monthInterval,duration,program);
	    }

	    /**
	     * getSecondIntervalValue - Converts the string to a java interval value. Casting to anything else is an exception.
	     * 
	     * @param SecondInterval	The destination primitive
	     * @param duration The string 
	     * @return The second interval value in an array long[2], where [0] is value, and [1] is microseconds 
	     */
		  static long[] getSecondIntervalValue(SecondIntervalValue SecondInterval, String duration,Program program) 
	  	throws JavartException {
			  DurationConversions durationConversionObj = new DurationConversions();

			  DurationConversions.parse(duration, durationConversionObj);

			  return durationConversionObj.getSecondIntervalJavaValue(SecondInterval,duration,program);

		  }

		  /**
		   * Elements of neither interval type leave null at their index.
		   */
		  static String[] toDuration(Program program,DynamicArray inStringArray) throws JavartException {
		        
			int dim = inStringArray.getSize(program);
			String[] retval = new String[dim];

			for(int i = 0; i< dim; i++){
				Object value = inStringArray.get(i);
				if (value instanceof MonthIntervalValue){
					retval[i] = toDuration(program,(MonthIntervalValue)value);
				} else if (value instanceof SecondIntervalValue){
					retval[i] = toDuration(program,(SecondIntervalValue)value);
				}

			}
			return  retval;
		}

		  /**
	     * toDuration converts a month timestamp to a string duration
	     * 
	     * @param monthInterval
	     * @return String in DURATION format
	     */
		  public static String toDuration(Program program, MonthIntervalValue monthInterval) throws JavartException  {

		   	 long month = monthInterval.getValue(program);

		   	 // Here negative is -1 or 0, used only to decide whether to write the sign.
		   	 int negative = monthInterval.getValue(program) < 0 ? -1 : 0;
		   	 int yyDigits = monthInterval.getYearDigits();
		   	 int mmDigits= monthInterval.getMonthDigits();

		   	 StringBuilder value = new StringBuilder();
		        
		        // The sign is written once in front; the digits are unsigned.
		        if( negative < 0 )
		            value.append('-');
		        value.append( 'P' );

		        if (yyDigits > 0) {
		             // e.g. -14 months with yyyy and MM gives year -1 and month -2, written
		             // "-P0001Y02M" because getDigits drops the sign. With no year digits all
		             // months go to the M part.
		             long year = month / 12;
		             month = month - (year * 12);
		             value.append(getDigits(year, yyDigits ));
		             value.append('Y');
		         }

		         if (mmDigits  > 0)
		        {
		            value.append(getDigits(month, mmDigits ));
		            value.append('M');
		        }
	        return value.toString();
		  }

		  /**
	     * toDuration convertes a second Interval to a String Duration
	     * 
	     * @param secondInterval
	     * @return String in DURATION format
	     */
		  public static String toDuration(Program program, SecondIntervalValue secondInterval) throws JavartException{

		   	 int dd = secondInterval.getDayDigits();
		   	 int hh = secondInterval.getHourDigits();
		   	 int mm= secondInterval.getMinuteDigits();
		   	 int ss= secondInterval.getSecondDigits();
		   	 int ff= secondInterval.getFractionDigits();
		   	
		   	 // Only the whole seconds in element 0 are split; element 1 is appended as the
		   	 // fraction.
		   	 long value = secondInterval.getValue(program)[0];
		   	 boolean isNegative = value < 0;
		   	 long day = -1;
		   	 long hr = -1;
		   	 long min = -1;
		   	 long sec = -1;
		   	 
		   	 // Each unit in the mask takes its share and leaves the rest; a unit not in the mask
		   	 // folds into the next one, so 93784 with only HH:mm:ss gives "PT26H03M04S".
		   	 if (dd>0){
		   		day = value/86400;
		   		value = value-(86400*day);
		   	 }
		   	 
		   	 StringBuilder retval = new StringBuilder();
		   	 
		   	 if (hh>0){
		   		hr = value/3600;
		   		value = value-(3600*hr);
		   		retval.append(getDigits(hr, hh));
		   		retval.append('H');
		   	 }
		   	 
		   	 if (mm>0){
			   	 min = value/60;
			   	 value = value-(min*60);
		   		retval.append(getDigits(min, mm));
		   		retval.append('M');
		   	 }

		   	 if (ss > 0 || ff > 0){
		   		 sec = value;
		   		retval.append(getDigits(sec, ss));
		   		if (ff > 0){
		   			
		   			int fractionLen = 6; 
		   			if (ff <= 6){
		   				fractionLen = ff;
		   			}
		   			
		   			retval.append('.');
		   			// Microseconds padded to six digits, then cut to the mask length, at most six:
		   			// 500000 with ff 3 gives "500".
		   			retval.append(getDigits(secondInterval.getValue(program)[1], 6).substring(0, fractionLen));
		   		}
		   		retval.append('S');

		   	 }

		   	// Inserts go right to left: 'T' only if a time part exists, then the day part, then
		   	// 'P', then the sign.
		   	if (retval.length() > 0){
	   			retval.insert(0, 'T');
	   		}
		   	if (dd > 0){
	   			retval.insert(0, 'D');
	   			retval.insert(0, getDigits(day, dd));
	   		}
		   	
		   	retval.insert(0, 'P');
		   	 if (isNegative){
	   			retval.insert(0, '-');
	   		}
	   		return retval.toString();
		   
		  }

		/**
		* Returns the number with leading zeroes.
		* @param n the number
		* @param digits number of digits
		* @return String
		*/
		private static String getDigits(long n, int digits) {
		    // Drops the sign, which callers write once in front. Pads to at least the given
		    // digits; longer numbers are not cut.
		    if (n < 0) {
		    	n *= -1;
		    }
		    StringBuilder dig = new StringBuilder();
		    dig.append(n);
		    while (dig.length() < digits) {
		        dig.insert(0,'0');
		    }
		    return dig.toString();
		}

	}
