package ch.cern.tdaq.cassandra.replay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GMTDateUtils {

	/**
	 * "yyyy-MM-dd HH:mm:ss" in GMT, the form pbeast_osiris and osirisj.str2ts take.
	 */
	public static String formatISOGMT(Date date) {
		// A new formatter per call, since SimpleDateFormat is not thread-safe.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(date);
	}
}
