package ch.cern.tdaq.cassandra.utils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SCTUtils {
	
	private static final Log log = LogFactory.getLog(SCTUtils.class);
	
	/*
	 * This method returns true if the bit associated to the module_id is
	 * 1 in the number passed. Module ids below 13 map to bit (id - 5),
	 * the others to bit (id - 6).
	 */
	public static boolean isModuleBusy(int busy_modules, int module_id) {
		// Module ids below 13 use bit id-5 and the rest use bit id-6, so module 12 is bit 7 and
		// module 14 is bit 8. For example, a mask of 0x100 marks module 14 busy.
		if(busy_modules==0) return false;
		int b_offset = 5;
		if(module_id>12) { b_offset++;}
		return (busy_modules& (1<<(module_id-b_offset))) != 0 ;
	}

	public static boolean isModuleEnabled(int enabled_modules, int module_id,
			int state_id) {
		int module_n_id;
		// Uses the same id-to-bit mapping as isModuleBusy, so 14 and 21 give bits 8 and 15.
		module_n_id = module_id - 5;
		if(module_id>12){
			module_n_id--;
		}
		/*
		 * Dummy modules are always enabled and thus not present in the enabled
		 * mask from BUSY
		 */
		if (module_n_id == 0 || module_n_id == 4 || module_n_id == 11
				|| module_n_id == 15) {
			return true;
		}
		// Bit 14 (module 21) counts as enabled in every state except 4 and 7.
		if (state_id != 4 && state_id != 7 && module_n_id == 14) {
			return true;
		}
		
		int mask = 1<<module_n_id;
		if( (enabled_modules & mask) != 0){
			return true;
		}
		return false;
	}

	/**
	 * Low 16 bits set (0xFFFF), one bit per module position.
	 */
	static final int bitmask = Integer.parseInt("1111111111111111", 2);
	/**
	 * Returns an array of the module ids which are disabled in the enabled_modules int
	 * @param enabled_modules
	 * @param state
	 * @return returns an empty array if there aren't any
	 */
	public static int[] getDisabledModules(int enabled_modules, int state) {
		int offset = 0;
		// Subtraction gives the complement only while enabled_modules has no bits outside the low
		// 16. For example, 0xFFFE gives 1, so only module 5 is reported.
		int disabled_bits = bitmask - enabled_modules;
		int[] disabled_modules = new int[Integer.bitCount(disabled_bits)];

		int i = 0;
		int order = 0;
		// First loop for the bits representing the modules 5 to 12.
		for (i = 0; i < 8; i++) {
			if ((disabled_bits & (1 << i)) != 0) {
				// Bits 0 to 7 map to modules 5 to 12; module 13 has no bit.
				disabled_modules[order++] = i + offset +5;
			}
		}
		// Second loop is the module id's 14 to 21
		offset++;
		for (; i < 16; i++) {
			if ((disabled_bits & (1 << i)) != 0) {
				// Bits 8 to 15 map to modules 14 to 21.
				disabled_modules[order++] = i + (offset +5);
			}
		}
		return disabled_modules;
	}
	
	/**
	 * Same as above but returns a bean.
	 * @param enabled_modules
	 * @param state
	 */
	public static ArrayBean getDisabledModulesBean(int enabled_modules, int state) {
		
		int offset = 0;
		// Same mapping as getDisabledModules, returned as Integer values wrapped in a bean.
		int disabled_bits = bitmask - enabled_modules;
		log.trace("disabled_bits: "+disabled_bits);
		Integer[] disabled_modules = new Integer[Integer.bitCount(disabled_bits)];
		log.trace("array lendth: "+Integer.bitCount(disabled_bits));
		int i = 0;
		int order = 0;
		// First loop for the bits representing the modules 5 to 12.
		for (i = 0; i < 8; i++) {
			if ((disabled_bits & (1 << i)) != 0) {
				disabled_modules[order++] = i + offset +5;
			}
		}
		// Second loop is the module id's 14 to 21
		offset++;
		for (; i < 16; i++) {
			if ((disabled_bits & (1 << i)) != 0) {
				disabled_modules[order++] = i + (offset +5);
			}
		}
		return new ArrayBean(disabled_modules);
	}
	
	public static int[] getBusyModules(int busy_modules) {
		// The array length comes from the bit count of the whole int, so any bit above 15 leaves
		// trailing zeros in the array.
		int[] modules_busy = new int[Integer.bitCount(busy_modules)];

		int i = 0;
		int order = 0;
		// First loop for the bits representing the modules 5 to 12.
		for (i = 0; i < 8; i++) {
			if ((busy_modules & (1 << i)) != 0) {
				// Bits 0 to 7 map to modules 5 to 12, and bits 8 to 15 below map to modules 14 to
				// 21.
				modules_busy[order++] = i + 5;
			}
		}
		// Second loop is the module id's 14 to 21
		for (; i < 16; i++) {
			if ((busy_modules & (1 << i)) != 0) {
				modules_busy[order++] = i + 6;
			}
		}		
		return modules_busy;
	}
	
	public static ArrayBean getBusyModulesBean(int busy_modules) {
		// Same mapping as getBusyModules, returned as a bean.
		Integer[] modules_busy = new Integer[Integer.bitCount(busy_modules)];
		int i = 0;
		int order = 0;
		// First loop for the bits representing the modules 5 to 12.
		for (i = 0; i < 8; i++) {
			if ((busy_modules & (1 << i)) != 0) {
				modules_busy[order++] = i + 5;
			}
		}
		// Second loop is the module id's 14 to 21
		for (; i < 16; i++) {
			if ((busy_modules & (1 << i)) != 0) {
				modules_busy[order++] = i + 6;
			}
		}		
		return new ArrayBean(modules_busy);
	}
	
	
	//TEST
	public static void main(String[] ar) throws InterruptedException{
		
		int test_value = 18441;
		int test_value2 = 16384;
		int test_value3 = 2;
		int state_id = 26;
		
		getDisabledModules(1, 1);
	
	}
	


}
