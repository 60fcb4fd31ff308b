/*
 * Runs the osiris native bindings against one fixed ten-minute window. It loads the native
 * library, picks a data source, and prints the class descriptions for three classes and the object
 * names for one attribute. It then replays the RunInfo and RCStateInfo series through a playback
 * loop, printing one tab-separated row for each value. The two static helpers only format binding
 * vectors for printing.
 */
package ch.cern.tdaq.cassandra.replay;

import java.io.File;
import java.math.BigInteger;

import osiris.ClassDescriptionVector;
import osiris.PairStringIntVector;
import osiris.StringVector;
import osiris.api;
import osiris.api_corba;
import osiris.api_eos;
import osiris.osirisj;
import osiris.playback;
import osiris.series_fetcher_by_part_class_attr;
import osiris.series_wrap;
import osiris.settings;

public class TestSwigApi {
    
    static {
        // Both search paths are printed before loading, so a failing System.loadLibrary can be
        // traced to them; a missing osirisj library throws UnsatisfiedLinkError and stops class
        // initialisation.
        String libraryPath = System.getProperty("java.library.path");
        String ldLibraryPath = System.getenv("LD_LIBRARY_PATH");
        System.out.println("java.library.path=" + libraryPath);
        System.out.println("LD_LIBRARY_PATH=" + ldLibraryPath);
        System.loadLibrary("osirisj");
    }
    
    /**
     * Prints one line for each description, with attribute names in brackets, each followed by a
     * comma, as in [a,b,]; an empty vector prints nothing.
     */
    public static void print(ClassDescriptionVector d) {
        for (int i = 0; i < d.size(); ++i) {
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            for (int j = 0; j < d.get(i).getAttr_name().size(); ++j)
                sb.append(d.get(i).getAttr_name().get(j)).append(",");
            sb.append("]");
            System.out.println(d.get(i).getPart_name() + " " + d.get(i).getClass_name() + " " + sb + " " + d.get(i).getData_type() + " " + d.get(i).getType_str() + " " + d.get(i).getIs_array());
        }
    }
    
    /**
     * Every element gets a trailing ", ", so ["x","y"] gives "x, y, " and an empty vector gives an
     * empty string.
     */
    public static String toString(StringVector v) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < v.size(); ++i) {
            sb.append(v.get(i)).append(", ");
        }
        return sb.toString();
    }

    public static void main(String[] args) {
        settings.set_verbose(true);
        String folder = System.getenv("HOME") + "/eos/atlas/atlascerngroupdisk/tdaq-opmon/pbeast";
        // Both bounds are converted once and reused by every query below, so all output covers the
        // same ten-minute window.
        BigInteger start = osirisj.str2ts("2015-03-14 16:36:19");
        BigInteger end = osirisj.str2ts("2015-03-14 16:46:19");
        
        // Read from the local EOS mount if present, otherwise query the CORBA server
        api osiris;
        if (new File(folder).exists()) {
            osiris = new api_eos(folder);
        } else {
            osiris = new api_corba("initial","pbeast-server");
        }
        
        ClassDescriptionVector d1 = osiris.describe_class("ATLAS", "RunInfo", start, end, true);
        ClassDescriptionVector d2 = osiris.describe_class("ATLAS", "Result", start, end, true);
        ClassDescriptionVector d3 = osiris.describe_class("ATLAS", "RCStateInfo", start, end, true);
        
        print(d1);
        print(d2);
        print(d3);
        
        StringVector objs = new StringVector();
        osiris.list_objects("ATLAS", "RunInfo", "activeTime", start, end, objs);
        System.out.println(toString(objs));
        
        // The fetcher registers two partition and class pairs over the window; its second argument
        // is null.
        series_fetcher_by_part_class_attr pl = new series_fetcher_by_part_class_attr(osiris, null);
        pl.add_part_and_class("ATLAS", "RunInfo", start, end);
        pl.add_part_and_class("ATLAS", "RCStateInfo", start, end);
        
        // The playback uses the same API and window, and is handed the fetcher before begin() is
        // called.
        playback pb = new playback(osiris, start, end);
        pb.inject_fetcher(pl);
        
        pb.begin();
        
        while (pb.hasnext()) {
            series_wrap w = pb.getnext();
            PairStringIntVector oos = new PairStringIntVector();
            // Splits the attribute and object names into (string, int) pairs, which are printed as
            // "(first, second)".
            osirisj.parse_nested_obj_name(w.getAttr_name(), w.getObj_name(), oos);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < oos.size(); ++i) {
                sb.append("(").append(oos.get(i).getFirst()).append(", ").append(oos.get(i).getSecond()).append(")");
            }
            System.out.println(
                    w.getPart_name() + "\t" + 
                    w.getClass_name() + "\t" + 
                    toString(w.getAttr_name()) + "\t" + 
                    w.getObj_name() + "\t" +
                    sb.toString() + "\t" +
                    w.getSeries().get_current_created() + "\t" + 
                    w.getSeries().get_current_last_updated() + "\t" +
                    pb.get_current_created() + "\t" +
                    pb.get_current_last_updated() + "\t" +
                    w.getSeries().get_pbeast_type() + "\t" + 
                    w.getSeries().get_is_array() + "\t" + 
                    w.getSeries().get_current_value_str()
                    );
            // Called only after the row is printed, because the row reads the current created and
            // last-updated times of both the series and the playback.
            pb.advance();
        }
    }
}
