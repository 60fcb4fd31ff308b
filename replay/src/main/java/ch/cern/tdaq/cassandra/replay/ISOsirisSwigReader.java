/*
 * Reads archived series through a native library loaded when the class initialises. The
 * constructor converts the since and till strings to timestamps and picks a backend: an EOS-based
 * API if a fixed directory under HOME exists, else a CORBA API with fixed partition and server
 * names. addPartClass and addPartClassAttr register fetchers, and start builds the playback over
 * the time window from them. Each getNextOsirisEvent call then returns the current record and
 * moves playback on.
 */
package ch.cern.tdaq.cassandra.replay;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import osiris.PairStringIntVector;
import osiris.StringVector;
import osiris.api;
import osiris.api_corba;
import osiris.api_eos;
import osiris.osirisj;
import osiris.playback;
import osiris.series_fetcher;
import osiris.series_fetcher_by_part_class_attr;
import osiris.series_wrap;

public class ISOsirisSwigReader implements IISOsirisReader  {
	static {
		System.loadLibrary("osirisj"); // native osirisj library
	}
	
	private static final Log log = LogFactory.getLog(ISOsirisSwigReader.class);	

	private boolean started = false;

	private String since;
	private String till;
	private BigInteger sincedec;
	private BigInteger tilldec;


	private api api = null;
	private playback play = null;

	private List<series_fetcher> fetchers = new ArrayList<series_fetcher>();
	

	public ISOsirisSwigReader(String since, String till) {
		super();
		this.since = since;
		this.till = till;
		
		sincedec = osirisj.str2ts( since );
		tilldec = osirisj.str2ts( till );

		String homePath = System.getenv("HOME") + "/eos/atlas/atlascerngroupdisk/tdaq-opmon/pbeast";

		File home = new File(homePath);
		
		log.info( String.format("Time window for replay: %s to %s (%s %s)", since, till, sincedec, tilldec) );
		
		if ( home.exists() ) {
			log.info("Initializing OSIRIS wrapper for EOS on " + homePath );
			api = new api_eos( homePath );
		} else {
			String partition = "initial";
			String serverName = "pbeast-server";
			
			log.info("Initializing OSIRIS wrapper for CORBA on " + partition + " " + serverName );
			
			api = new api_corba(partition, serverName);
		}
	}
	
	/**
	 * Takes entries like "part;class,part;class"; all entries share one fetcher bounded by the
	 * replay window, and an entry without a semicolon throws an index exception.
	 */
	public void addPartClass(String allPartClasses) {
		series_fetcher_by_part_class_attr fetcher = new series_fetcher_by_part_class_attr(this.api, null);
		for ( String partClass: allPartClasses.split(",") ) {
			String[] partclass = partClass.split(";");
			
			fetcher.add_part_and_class( partclass[0], partclass[1], sincedec, tilldec );
			log.info("Added to replay: "  + partclass[0] + ":" + partclass[1] );
		}
		this.fetchers.add(fetcher);
	}

	/**
	 * Takes entries like "part;class;attr"; no time window is passed here.
	 */
	public void addPartClassAttr(String allPartClassAttr) {
		series_fetcher_by_part_class_attr fetcher = new series_fetcher_by_part_class_attr(this.api, null);
		for ( String partClassAttr: allPartClassAttr.split(",") ) {
			String[] p_c_a = partClassAttr.split(";");
			
			fetcher.add_part_class_attr( p_c_a[0], p_c_a[1], p_c_a[2] );
			log.info("Added to replay: "  + p_c_a[0] + ":" + p_c_a[1] + ":" + p_c_a[2] );
		}
		this.fetchers.add(fetcher);
	}

	

	@Override
	public String toString() {
		return "ISOsirisSwigReader";
	}


	@Override
	public ISOsirisEvent getNextOsirisEvent() {
		if ( !started ) {
			throw new RuntimeException("not started"); 
		}
		if (!play.hasnext()) {
			return null;
		}

		series_wrap wrap = play.getnext();
		
		List<String> names = new ArrayList<String>();
		List<String> arrNames = new ArrayList<String>();

		StringVector vector = wrap.getAttr_name();
		for(int i=0; i<vector.size(); ++i)
			names.add(vector.get(i));

		PairStringIntVector v = new PairStringIntVector();
		// Flattens the parsed nested name pairs into name, index, name, index, which is the layout
		// the event tracker reads from object names.
		osirisj.parse_nested_obj_name( wrap.getAttr_name(), wrap.getObj_name(), v );
		
		for(int i=0; i<v.size(); ++i) {
			arrNames.add(v.get(i).getFirst());
			arrNames.add(Integer.toString(v.get(i).getSecond()));
		}

		ISOsirisEvent e  =new ISOsirisEvent(play.get_current_created().longValue(), play.get_current_last_updated().longValue(),
				wrap.getPart_name(), wrap.getClass_name(), names, null,arrNames,
					wrap.getSeries().get_current_value_str());
		// Advances only after the created time, last-update time and value have been read, since
		// those getters refer to the current position.
		play.advance();

		return e;
	}

	

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public void start() throws Exception {
		// start runs once; fetchers registered after it are never injected into the playback.
		if ( started ) {
			throw new Exception("already started"); 
		}
		started = true;

		play = new playback(api, sincedec, tilldec);
		
		for(series_fetcher  fetcher: fetchers ) {
			play.inject_fetcher(fetcher);
		}

		play.begin();
	}
}
