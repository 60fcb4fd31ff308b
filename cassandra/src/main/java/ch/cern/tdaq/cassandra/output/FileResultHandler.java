package ch.cern.tdaq.cassandra.output;

import ch.cern.tdaq.cassandra.config.XMLUtils;
import ch.cern.tdaq.cassandra.directive.Alert;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * Adds each alert, in its format, to the end of a file. Without append the file is emptied once,
 * when the handler is created; the alerts are then added one after the other.
 */
public class FileResultHandler implements OutputHandler {
	private static final Log log = LogFactory.getLog(FileResultHandler.class);

	private final String file;
	private final Format format;

	public FileResultHandler(String file, Format format, boolean append) {
		this.file = file;
		this.format = format;
		if (!append) {
			try {
				// Opening without append truncates the file, and the immediate close leaves it
				// empty. A failure is only logged, and the handler is still created.
				new FileWriter(file, false).close();
			} catch (IOException e) {
				log.error("Cannot empty alert file " + file + ": " + e);
			}
		}
	}

	public FileResultHandler(String file, boolean append) {
		this(file, Format.TEXT, append);
	}

	/** Text alerts appended to what the file already holds. */
	public FileResultHandler(String file) {
		this(file, Format.TEXT, true);
	}

	@Override
	public synchronized void write(Alert alert) {
		try (Writer out = new FileWriter(file, true)) {
			out.write(AlertFormatter.decodeAlert(alert, format) + "\n");
		} catch (IOException e) {
			log.error("Cannot write alert to " + file + ": " + e);
		}
	}

	/**
	 * Reads the first file, format and append elements; the defaults are "<name>.out", TEXT and
	 * false (the file is emptied).
	 */
	public static OutputHandler loadFromXML(String name, Element element) {
		String file = XMLUtils.text(element, "file", name + ".out");
		Format format = Format.TEXT;
		try {
			// valueOf is case-sensitive, so "text" is rejected and TEXT is kept.
			format = Format.valueOf(XMLUtils.text(element, "format", "TEXT"));
		} catch (IllegalArgumentException e) {
			log.error("Invalid format specified. Using default.");
		}
		// Any append value other than "true", in any case, empties the file.
		return new FileResultHandler(file, format, Boolean.parseBoolean(XMLUtils.text(element, "append", "false")));
	}
}
