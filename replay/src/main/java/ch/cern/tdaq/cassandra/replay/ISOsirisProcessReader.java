/*
 * Runs an external command and parses each line of its standard output as a tab-separated record.
 * start must be called first; it launches the process and attaches readers to its output and error
 * streams. Before each read, whatever error output is already available is logged as warnings. The
 * end of output, a read error or a malformed line ends the stream and destroys the process, and
 * later calls then return null.
 */
package ch.cern.tdaq.cassandra.replay;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ISOsirisProcessReader implements IISOsirisReader {
	private static final Log log = LogFactory.getLog(ISOsirisProcessReader.class);	


	private List<String> osirisCmdPathAndArgs = null;
	private ProcessBuilder pb = null;
	private Process process = null;
	private BufferedReader br = null;
	private InputStream stream = null;
	private boolean streamEnded;
	private boolean started = false;
	private InputStream errorStream;
	
	public boolean isStreamEnded() {
		return streamEnded;
	}

	
	@Override
	public boolean isStarted() {
		return started;
	}


	public ISOsirisProcessReader(List<String>	osirisCmdPathAndArgs) {
		super();
		this.osirisCmdPathAndArgs = osirisCmdPathAndArgs;
	}
	
	
	public List<String> getOsirisCmdPathAndArgs() {
		return osirisCmdPathAndArgs;
	}
	
	@Override
	public String toString() {
		return "ISOsirisProcessReader cmd=" + getOsirisCmdPathAndArgs();
	}


	@Override
	public void start() throws Exception {
		
		log.info("Osiris Reader start: " + osirisCmdPathAndArgs);
		log.info("Please wait...");

		pb = new ProcessBuilder(osirisCmdPathAndArgs);
	    process = pb.start();

	    StringBuilder cmd = new StringBuilder();
	    for (String c : pb.command()) {
	        // Quoting with escaped backslashes and quotes only shapes the debug log line; the
	        // process receives the argument list as given.
	        cmd.append("\"" + c.replace("\\", "\\\\").replace("\"", "\\\"") + "\" ");
	    }
	    log.debug("Command: " + cmd.toString());
	    
	    stream = process.getInputStream();
	    br = new BufferedReader(new InputStreamReader(stream));
	    errorStream = process.getErrorStream();

		streamEnded = false;
		started = true;
	}

	

	@Override
	public ISOsirisEvent getNextOsirisEvent() {
		String in_line;
		String part_name;
		String class_name;
		String value;
		long created;
		long last_updated;

		if (streamEnded) {
			return null;
		}

		try {
			ByteArrayOutputStream osirisStderr = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			while (true) {
				// Reads only what available() reports, so a silent error stream never blocks the
				// call.
				if (errorStream.available() <= 0)
					break;
				int len = errorStream.read(buffer);
				if (len == -1)
					break;
				osirisStderr.write(buffer, 0, len);
			}
			if (osirisStderr.size() > 0) {
				for(String line: osirisStderr.toString(Charset.defaultCharset().name()).split(Pattern.quote("\n")) )
				log.warn("OSIRIS: " + line);
			}
		} catch (IOException e) {
			log.error(e);
			e.printStackTrace();
		}


		while (true) {
			try {
				in_line = br.readLine();
			} catch (IOException e) {
				log.error(e);
				e.printStackTrace();
				streamEnded = true;
				process.destroy();
				return null;
			}
			// Skips lines starting with "open shared memory file" and stops at the first other
			// line or at end of output.
			if (in_line == null || !in_line.startsWith("open shared memory file")) {
				break;
			}
		} 
		if (in_line == null) {
			streamEnded = true;
			process.destroy();
			return null;
		}

		String[] columns = in_line.split("\t",7); //the last field, the value, keeps any tabs

		// Columns in order: created, last updated, partition, class, quoted attribute names,
		// quoted object names and the raw value; a non-numeric time makes parseLong throw.
		if ( columns.length == 7 ) {
			created =  Long.parseLong( columns[0] );
			last_updated =  Long.parseLong( columns[1] );
			
			part_name = columns[2];
			class_name = columns[3];

			List<String>  names = QuotedStringParser.unquoteAsList(columns[4]);

			List<String>  objectNames = QuotedStringParser.unquoteAsList(columns[5]);
			
			value = columns[6].toString();	

			return new ISOsirisEvent(created, last_updated, part_name, class_name, names, null, objectNames, value);
		} else {
			// A malformed line ends the stream and the process before throwing, so later calls
			// return null.
			streamEnded = true;
			process.destroy();
			throw new RuntimeException("Invalid data while reading osiris output: "  + in_line );
		}
	}

}
