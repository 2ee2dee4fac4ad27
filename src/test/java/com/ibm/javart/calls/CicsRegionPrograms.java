package com.ibm.javart.calls;

import com.ibm.javart.CharItem;
import com.ibm.javart.CharValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.SmallNumericItem;
import com.ibm.javart.SmallNumericValue;
import com.ibm.javart.calls.standin.CicsRegion;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;

/**
 * The programs of the stand-in CICS region for the CICS call tests, host programs that see
 * their data as a COBOL program does (EBCDIC text, packed decimals), and a calling program
 * shaped like generated code.
 */
public class CicsRegionPrograms {

	static final Charset EBCDIC = Charset.forName("Cp037");

	/** Makes each program known to the region under its CICS name. */
	static void define() {
		define("UPDPGM", Update.class);
		define("ANSWER", Answer.class);
		define("ABENDPGM", Abend.class);
		define("ERRPGM", ErrorBlock.class);
		define("DROPPGM", DropContainer.class);
		define("ELACSV7C", Catcher.class);
		define("SVCPGM", Service.class);
		define("EZECPXY", DliProxy.class);
	}

	private static void define(String name, Class<?> program) {
		System.setProperty(CicsRegion.PROGRAM_PROPERTY + name, program.getName());
	}

	/**
	 * Takes a CHAR(4) and a DECIMAL(7) in a COMMAREA or in containers EGL-PARM-1 and EGL-PARM-2;
	 * reverses the text and adds one to the number.
	 */
	public static class Update implements CicsRegion.RegionProgram {
		public void run(CicsRegion.Link link) {
			byte[] data = link.commarea() != null ? link.commarea() : concat(link.containers());
			String text = new StringBuilder(new String(data, 0, 4, EBCDIC)).reverse().toString();
			System.arraycopy(text.getBytes(EBCDIC), 0, data, 0, 4);
			pack(unpack(data, 4, 4) + 1, data, 4, 4, 0x0C);
			if (link.commarea() == null) {
				link.containers().put("EGL-PARM-1", Arrays.copyOfRange(data, 0, 4));
				link.containers().put("EGL-PARM-2", Arrays.copyOfRange(data, 4, 8));
			}
		}
	}

	/** Answers with the CICS return code in its DECIMAL(7) argument. */
	public static class Answer implements CicsRegion.RegionProgram {
		public void run(CicsRegion.Link link) {
			byte[] data = link.commarea() != null ? link.commarea() : concat(link.containers());
			link.answer((int)unpack(data, 4, 4));
		}
	}

	/** Ends abnormally with abend code ABCD. */
	public static class Abend implements CicsRegion.RegionProgram {
		public void run(CicsRegion.Link link) {
			link.abend("ABCD");
		}
	}

	/** Leaves an EGL-ERROR container: code 1234, date 12/31/25, time 09:30:15, all packed. */
	public static class ErrorBlock implements CicsRegion.RegionProgram {
		public void run(CicsRegion.Link link) {
			byte[] error = new byte[11];
			pack(1234, error, 0, 3, 0x0F);
			pack(123125, error, 3, 4, 0x0F);
			pack(93015, error, 7, 4, 0x0F);
			link.containers().put("EGL-ERROR", error);
		}
	}

	/** Runs Update, then drops container EGL-PARM-2. */
	public static class DropContainer implements CicsRegion.RegionProgram {
		public void run(CicsRegion.Link link) {
			new Update().run(link);
			link.containers().remove("EGL-PARM-2");
		}
	}

	/**
	 * The catcher of calls with special-type arguments: reads the EGL-HEADER, runs UPDPGM's work
	 * for a STRING and a DECIMAL(7): the STRING gets "!" appended, so its length in the header
	 * changes.
	 */
	public static class Catcher implements CicsRegion.RegionProgram {
		public void run(CicsRegion.Link link) {
			ByteBuffer header = ByteBuffer.wrap(link.containers().get("EGL-HEADER"));
			byte[] name = new byte[8];
			header.position(16);
			header.get(name);
			if (!new String(name, EBCDIC).trim().equals("UPDPGM")) {
				link.abend("NAME");
			}
			String text = new String(link.containers().get("EGL-PARM-1"), Charset.forName("UTF-16BE")) + "!";
			byte[] textBytes = text.getBytes(Charset.forName("UTF-16BE"));
			link.containers().put("EGL-PARM-1", textBytes);
			header.putInt(56, -textBytes.length);
			byte[] number = link.containers().get("EGL-PARM-2");
			pack(unpack(number, 0, 4) + 1, number, 0, 4, 0x0C);
		}
	}

	/**
	 * A service program: its COMMAREA holds the function name "update", a CHAR(4), a DECIMAL(7)
	 * and the INT return value. update does Update's work and returns the new number; another
	 * function ends abnormally.
	 */
	public static class Service implements CicsRegion.RegionProgram {
		public void run(CicsRegion.Link link) {
			byte[] data = link.commarea();
			if (!new String(data, 0, 6, EBCDIC).equals("update")) {
				link.abend("FUNC");
			}
			byte[] args = Arrays.copyOfRange(data, 6, 14);
			new Update().run(new CicsRegion.Link("UPDPGM", null, args));
			System.arraycopy(args, 0, data, 6, 8);
			ByteBuffer.wrap(data).putInt(14, (int)unpack(args, 4, 4));
		}
	}

	/** The DL/I proxy: answers a request with its bytes in reverse order. */
	public static class DliProxy implements CicsRegion.RegionProgram {
		public void run(CicsRegion.Link link) {
			byte[] data = link.commarea();
			for (int i = 0, j = data.length - 1; i < j; i++, j--) {
				byte b = data[i];
				data[i] = data[j];
				data[j] = b;
			}
		}
	}

	private static byte[] concat(Map<String, byte[]> containers) {
		byte[] text = containers.get("EGL-PARM-1");
		byte[] number = containers.get("EGL-PARM-2");
		byte[] data = Arrays.copyOf(text, text.length + number.length);
		System.arraycopy(number, 0, data, text.length, number.length);
		return data;
	}

	/** A packed decimal: two digits a byte, the sign in the last half byte (D or B negative). */
	static long unpack(byte[] data, int offset, int length) {
		long value = 0;
		for (int i = offset; i < offset + length; i++) {
			value = value * 10 + ((data[i] >> 4) & 0x0F);
			if (i < offset + length - 1) {
				value = value * 10 + (data[i] & 0x0F);
			}
		}
		int sign = data[offset + length - 1] & 0x0F;
		return sign == 0x0D || sign == 0x0B ? -value : value;
	}

	static void pack(long value, byte[] data, int offset, int length, int positiveSign) {
		long digits = Math.abs(value);
		int sign = value < 0 ? 0x0D : positiveSign;
		for (int i = offset + length - 1; i >= offset; i--) {
			int low = i == offset + length - 1 ? sign : (int)(digits % 10);
			if (i != offset + length - 1) {
				digits /= 10;
			}
			int high = (int)(digits % 10);
			digits /= 10;
			data[i] = (byte)((high << 4) | low);
		}
	}

	/**
	 * A program that calls UPDPGM with a CHAR(4) and a DECIMAL(7), through the caller that its
	 * linkage options select, as a generated call statement does.
	 */
	public static class CicsClient extends Program {
		private static final long serialVersionUID = 70L;

		public CharValue text;
		public SmallNumericValue amount;
		CallOptions options;
		String target = "UPDPGM";

		public CicsClient(RunUnit ru) throws JavartException {
			super("CicsClient", "CicsClient", ru, true, true);
			text = new CharItem("text", -2, 4, false, "C4;");
			amount = new SmallNumericItem("amount", -2, 7, (byte)8, "d7;");
		}

		public void _start() throws Exception {
			RuntimeBindCaller.getCaller(_runUnit().getCallers(), options, this, target)
				.call(target, new JavartSerializable[] { text, amount }, options, this);
		}
	}
}
