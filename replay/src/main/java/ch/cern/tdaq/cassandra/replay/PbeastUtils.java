/*
 * Converts text values into Java values chosen by a numeric type code. convertSingle parses one
 * string into a boxed value. convertArray allocates a typed array and fills it by calling
 * convertSingle on each element. Unsigned codes are stored in the signed Java type of the same
 * width, keeping the bit pattern, so U8 200 becomes byte -56. The two derived codes read an
 * integer string as raw floating-point bits. Codes without a case throw RuntimeException.
 */
package ch.cern.tdaq.cassandra.replay;

import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.util.Iterator;
import java.util.List;

public class PbeastUtils {
	
	/**
	 * Type codes that select the conversion branch in both methods; PBEAST_OBJECT and PBEAST_VOID
	 * have no case in either method, so passing them throws.
	 */
	public final static int PBEAST_BOOL   = 0;
	public final static int PBEAST_S8     = 1;
	public final static int PBEAST_U8     = 2;
	public final static int PBEAST_S16    = 3;
	public final static int PBEAST_U16    = 4;
	public final static int PBEAST_S32    = 5;
	public final static int PBEAST_U32    = 6;
	public final static int PBEAST_S64    = 7;
	public final static int PBEAST_U64    = 8;
	public final static int PBEAST_FLOAT  = 9;
	public final static int PBEAST_DOUBLE = 10;
	public final static int PBEAST_ENUM   = 11;
	public final static int PBEAST_DATE   = 12;
	public final static int PBEAST_TIME   = 13;
	public final static int PBEAST_STRING = 14;
	public final static int PBEAST_OBJECT = 15;
	public final static int PBEAST_VOID   = 16;

	
	//  Some extra derived data types
	public final static int OSIRIS_DOUBLE_AS_LONG = 256;
	public final static int OSIRIS_FLOAT_AS_INT = 257;
	
	
	/**
	 * Equals 2^64-1, with all 64 bits set; the U64 branch XORs with it to form the two's
	 * complement of values above Long.MAX_VALUE.
	 */
	public final static BigInteger MAX_ULONG_VALUE = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);
	
	
	/**
	 * The boxed result type follows the code: Boolean, Byte, Short, Integer, Long, Float, Double,
	 * java.sql.Date, java.sql.Time or String. Malformed numbers throw from the parse call, and a
	 * null input throws for every code except STRING.
	 */
	public static Object convertSingle(int type, String v_in) {
		
		Object v = null; 
		
		switch (type) {
		case PBEAST_BOOL:
			// Only the exact text "0" gives false, so "1", "false" and an empty string all give
			// true.
			v = v_in.equals("0") == false;
			break;
		case PBEAST_S8:
			v = Byte.parseByte(v_in);
			break;
		case PBEAST_U8:
			// Parsed as an int first so that 128..255 can be read before narrowing to a byte.
			v = Integer.parseInt(v_in);
			if (((int)v) > Byte.MAX_VALUE)  {
				// Keeps the unsigned bit pattern: 200 ^ 0xFF = 55, +1 = 56, negated gives -56, the
				// byte whose bits read as 200 unsigned.
				v = (byte) (((((int)v) ^ 0xFF) + 1) * -1);
			} else
				v = (byte)((int)v);
			break;
		case PBEAST_S16:
			v = Short.parseShort(v_in);
			break;
		case PBEAST_U16:
			v = Integer.parseInt(v_in);
			if (((int)v) > Short.MAX_VALUE)  {
				// For example, 65535 ^ 0xFFFF = 0, +1 = 1, and negating gives -1, the short with
				// all 16 bits set.
				v = (short) (((((int)v) ^ 0xFFFF) + 1) * -1);
			} else
				v = (short)((int)v);
			break;
		case PBEAST_S32:
			v = Integer.parseInt(v_in);
			break;
		case PBEAST_U32:
			v = Long.parseLong(v_in);
			if (((long)v) > Integer.MAX_VALUE)  {
				// The result is the int with the same low 32 bits, so 4294967295 becomes -1.
				v = (int) (((((long)v) ^ 0xFFFFFFFF) + 1) * -1);
			} else
				v = (int)((long)v);
			break;
		case PBEAST_S64:
			v = Long.parseLong(v_in);
			break;
		case PBEAST_U64:
			BigInteger big = new BigInteger( v_in );
			if (big.compareTo( BigInteger.valueOf(Long.MAX_VALUE) ) > 0 ) {
				// XOR with 2^64-1 gives 2^64-1-value; adding one and negating gives value-2^64,
				// which fits in a long: 18446744073709551615 becomes -1.
				v = big.xor( MAX_ULONG_VALUE ).add( BigInteger.ONE ).negate().longValue();
			} else {
				v = big.longValue(); 
			}
			break;
		case PBEAST_FLOAT:
			v = Float.parseFloat(v_in);
			break;
		case PBEAST_DOUBLE:
			v = Double.parseDouble(v_in);
			break;
		case PBEAST_ENUM:
			v = Integer.parseInt(v_in);
			break;
		case PBEAST_DATE:
			// The text is read as a millisecond count since the epoch, which is what the
			// java.sql.Date and Time constructors take.
			v = new java.sql.Date(Long.parseLong(v_in));
			break;
		case PBEAST_TIME:
			v = new java.sql.Time(Long.parseLong(v_in));
			break;
		case PBEAST_STRING:
			v = v_in;
			break;
		case OSIRIS_DOUBLE_AS_LONG:
			// The text holds raw IEEE 754 bits as a signed long, so 4607182418800017408 gives 1.0;
			// the float case below does the same with int bits, where 1065353216 gives 1.0f.
			v = Double.longBitsToDouble(Long.parseLong(v_in));
			break;
		case OSIRIS_FLOAT_AS_INT:
			v = Float.intBitsToFloat(Integer.parseInt(v_in));
			break;
		default:
			throw new RuntimeException("NOT IMPLEMENTED: PBEAST DATA TYPE " + type);
		}
		
		return v;
	}
	
	
	/**
	 * Returns a new array sized to the list and filled in list order. The caller must cast the
	 * result to boolean[], byte[] (S8, U8), short[] (S16, U16), int[] (S32, U32, ENUM), long[]
	 * (S64, U64), float[], double[], Date[], Time[] or String[]. An empty list gives an empty
	 * array, and the first element that fails aborts the call with convertSingle's exception.
	 */
	public static Object convertArray(int type, List<String> v_arr_in) {

		Object v = null; 
		
		switch (type) {
		case PBEAST_BOOL: {
			int idx = 0;
			boolean[] v_cnv = new boolean[v_arr_in.size()];
			for (String v_in : v_arr_in) {
				// The cast unboxes the value convertSingle returns for this code; each case must
				// pair its array type with that boxed type, or a ClassCastException follows.
				v_cnv[idx] = (boolean)convertSingle( type, v_in);
				idx += 1;
			}
			v = v_cnv;
			break;
		}
		case PBEAST_S8: {
			int idx = 0;
			byte[] v_cnv = new byte[v_arr_in.size()];
			for (String v_in : v_arr_in) {
				v_cnv[idx] = (byte)convertSingle( type, v_in);
				idx += 1;
			}
			v = v_cnv;
			break;
		}
		case PBEAST_U8: {
			int idx = 0;
			byte[] v_cnv = new byte[v_arr_in.size()];
			for (String v_in : v_arr_in) {
				v_cnv[idx] = (byte)convertSingle( type, v_in);
				idx += 1;
			}
			v = v_cnv;
			break;
		}
		case PBEAST_S16: {
			int idx = 0;
			short[] v_cnv = new short[v_arr_in.size()];
			for (String v_in : v_arr_in) {
				v_cnv[idx] = (short)convertSingle( type, v_in);
				idx += 1;
			}
			v = v_cnv;
			break;
		}
		case PBEAST_U16: {
			int idx = 0;
			short[] v_cnv = new short[v_arr_in.size()];
			for (String v_in : v_arr_in) {
				v_cnv[idx] = (short)convertSingle( type, v_in);
				idx += 1;
			}
			v = v_cnv;
			break;
		}
		case PBEAST_S32: {
			int idx = 0;
			int[] v_cnv = new int[v_arr_in.size()];
			for (String v_in : v_arr_in) {
				v_cnv[idx] = (int)convertSingle( type, v_in);
				idx += 1;
			}
			v = v_cnv;
			break;
		}
		case PBEAST_U32: {
			int idx = 0;
			int[] v_cnv = new int[v_arr_in.size()];
			for (String v_in : v_arr_in) {
				v_cnv[idx] = (int)convertSingle( type, v_in);
				idx += 1;
			}
			v = v_cnv;
			break;
		}
		case PBEAST_S64: {
			int idx = 0;
			long[] v_cnv = new long[v_arr_in.size()];
			for (String v_in : v_arr_in) {
				v_cnv[idx] = (long)convertSingle( type, v_in);
				idx += 1;
			}
			v = v_cnv;
			break;
		}
		case PBEAST_U64: {
			int idx = 0;
			long[] v_cnv = new long[v_arr_in.size()];
			for (String v_in : v_arr_in) {
				v_cnv[idx] = (long)convertSingle( type, v_in);
				idx += 1;
			}
			v = v_cnv;
			break;
		}
		case PBEAST_FLOAT: {
			int idx = 0;
			float[] v_cnv = new float[v_arr_in.size()];
			for (String v_in : v_arr_in) {
				v_cnv[idx] = (float)convertSingle( type, v_in);
				idx += 1;
			}
			v = v_cnv;
			break;
		}
		case PBEAST_DOUBLE: {
			int idx = 0;
			double[] v_cnv = new double[v_arr_in.size()];
			for (String v_in : v_arr_in) {
				v_cnv[idx] = (double)convertSingle( type, v_in);
				idx += 1;
			}
			v = v_cnv;
			break;
		}	
		case PBEAST_ENUM: {
			int idx = 0;
			int[] v_cnv = new int[v_arr_in.size()];
			for (String v_in : v_arr_in) {
				v_cnv[idx] = (int)convertSingle( type, v_in);
				idx += 1;
			}
			v = v_cnv;
			break;
		}
		case PBEAST_DATE: {
			int idx = 0;
			Date[] v_cnv = new Date[v_arr_in.size()];
			for (String v_in : v_arr_in) {
				v_cnv[idx] = (Date)convertSingle( type, v_in);
				idx += 1;
			}
			v = v_cnv;
			break;
		}
		case PBEAST_TIME: {
			int idx = 0;
			Time[] v_cnv = new Time[v_arr_in.size()];
			for (String v_in : v_arr_in) {
				v_cnv[idx] = (Time)convertSingle( type, v_in);
				idx += 1;
			}
			v = v_cnv;
			break;
		}
		case PBEAST_STRING: {
			int idx = 0;
			String[] v_cnv = new String[v_arr_in.size()];
			for (String v_in : v_arr_in) {
				v_cnv[idx] = (String)convertSingle( type, v_in);
				idx += 1;
			}
			v = v_cnv;
			break;
		}
		// The array holds the decoded doubles, not the long bit patterns from the input; the float
		// case below likewise holds decoded floats.
		case OSIRIS_DOUBLE_AS_LONG: {
			int idx = 0;
			double[] v_cnv = new double[v_arr_in.size()];
			for (String v_in : v_arr_in) {
				v_cnv[idx] = (double)convertSingle( type, v_in);
				idx += 1;
			}
			v = v_cnv;
			break;
		}
		case OSIRIS_FLOAT_AS_INT: {
			int idx = 0;
			float[] v_cnv = new float[v_arr_in.size()];
			for (String v_in : v_arr_in) {
				v_cnv[idx] = (float)convertSingle( type, v_in);
				idx += 1;
			}
			v = v_cnv;
			break;			
		}
		default:
			throw new RuntimeException("NOT IMPLEMENTED: PBEAST DATA TYPE " + type);
		}
		
		return v;
	}

}
