/*
 * Reads the configured directive XML files into Directive objects. The directory and file names
 * come from the Configuration singleton. Each of the three parse methods opens and parses every
 * file on its own. parseDirectivesFromXML hands each directive element to Directive.loadFromXML.
 * The init and post readers wrap the text of init-stmt and post-stmt elements in Directives
 * without listeners. Results keep file order, then document order within a file, and AlertListener
 * reads optional child values through text.
 */
package ch.cern.tdaq.cassandra.config;

import ch.cern.tdaq.cassandra.directive.Directive;
import ch.cern.tdaq.cassandra.directive.InvalidDirectiveException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtils {

    private static final Log log = LogFactory.getLog(XMLUtils.class);

    private XMLUtils() {}

    /**
     * A rejected directive (InvalidDirectiveException) is logged and skipped on its own. Any other
     * failure while reading a file, such as a missing file or malformed XML, abandons the rest of
     * that file. Directives already added from that file are kept, and the loop continues with the
     * next file.
     */
    public static List<Directive> parseDirectivesFromXML() {
        log.debug("parsing Directives From XML");
        List<Directive> directives = new ArrayList<Directive>();

        String path = Configuration.getInstance().getDirectiveDirectory();
        String[] files = Configuration.getInstance().getDirectiveFiles();

        for (String f : files) {
            File fXmlFile = new File(path + "/" + f);

            try {
                log.info("Loading directives from " + path + "/" + f);
                // A new factory and builder are made per file; the default factory is not
                // namespace-aware, so tag names are matched literally.
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // external entities are not resolved
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(fXmlFile);

                // Merges adjacent text nodes; the statement readers take each element's text.
                doc.getDocumentElement().normalize();
                // Matches directive elements at any depth in the document, in document order.
                NodeList eElements = doc.getElementsByTagName("directive");

                for (int i = 0; i < eElements.getLength(); i++) {
                    Node eElement = eElements.item(i);
                    if (eElement.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) eElement;
                        // getAttribute returns an empty string, not null, when the name attribute
                        // is absent, so such a directive is named "".
                        String name = element.getAttribute("name");
                        log.debug("Parsing Directive with name:" + name);

                        try {
                            directives.add(Directive.loadFromXML(name, element));
                        } catch (InvalidDirectiveException e) {
                            log.error("Bad directives found:" + e);
                        }
                    }
                }
            } catch (Exception e) {
                // The failure goes to standard error through printStackTrace, not to the commons
                // log.
                e.printStackTrace();
            }
        }

        return directives;
    }

    /**
     * Runs the same file loop as parseDirectivesFromXML, but each init-stmt element becomes a
     * Directive with a null listener list whose EPL is the element's text.
     */
    public static List<Directive> parseInitialStatementsFromXML() {

        String path = Configuration.getInstance().getDirectiveDirectory();
        String[] files = Configuration.getInstance().getDirectiveFiles();

        List<Directive> initial_statements = new ArrayList<Directive>();
        for (String f : files) {

            File fXmlFile = new File(path + "/" + f);

            try {
                log.info("Loading InitialStatements from " + path + "/" + f);
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // external entities are not resolved
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(fXmlFile);

                doc.getDocumentElement().normalize();
                // Matches init-stmt elements both inside directive elements and anywhere else in
                // the document.
                NodeList eElements = doc.getElementsByTagName("init-stmt");

                for (int i = 0; i < eElements.getLength(); i++) {
                    Node eElement = eElements.item(i);
                    if (eElement.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) eElement;
                        // The element's own name attribute is only logged; the resulting Directive
                        // takes its name from the parent directive.
                        String name = element.getAttribute("name");
                        log.debug("init-stmt: Parsing Statement with name:" + name);

                        // The statement is the element's text; comments in it are left out.
                        String statement = element.getTextContent();
                        log.debug("init-stmt: Statement : " + statement);

                        String statement_name = null;
                        // i counts over every init-stmt in the file, not only those of this
                        // parent. Example: the third init-stmt of the file (i = 2), directly
                        // inside directive "disk", is named "disk_init_2". Under any other parent
                        // the name stays null.
                        if (eElement.getParentNode().getNodeName().equals("directive")) {
                            statement_name = ((Element) eElement.getParentNode()).getAttribute("name") + "_init_" + i;
                        }

                        initial_statements.add(new Directive(statement_name, statement, null));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return initial_statements;
    }

    /**
     * Mirrors parseInitialStatementsFromXML for post-stmt elements, with names of the form parent
     * name + "_post_" + i.
     */
    public static List<Directive> parsePostStatementsFromXML() {

        String path = Configuration.getInstance().getDirectiveDirectory();
        String[] files = Configuration.getInstance().getDirectiveFiles();

        List<Directive> post_statements = new ArrayList<Directive>();
        for (String f : files) {

            File fXmlFile = new File(path + "/" + f);

            try {
                log.info("Loading PostStatements from " + path + "/" + f);
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // external entities are not resolved
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(fXmlFile);

                doc.getDocumentElement().normalize();
                NodeList eElements = doc.getElementsByTagName("post-stmt");

                for (int i = 0; i < eElements.getLength(); i++) {
                    Node eElement = eElements.item(i);
                    if (eElement.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) eElement;
                        String name = element.getAttribute("name");
                        log.debug("post-stmt: Parsing Statement with name:" + name);

                        String statement = element.getTextContent();
                        log.debug("post-stmt: Statement : " + statement);

                        String statement_name = null;
                        // Example: the first post-stmt of the file, directly inside directive
                        // "disk", is named "disk_post_0".
                        if (eElement.getParentNode().getNodeName().equals("directive")) {
                            statement_name = ((Element) eElement.getParentNode()).getAttribute("name") + "_post_" + i;
                        }

                        post_statements.add(new Directive(statement_name, statement, null));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return post_statements;
    }

    /**
     * The trimmed text of the first element named tag under element, or def when there is none.
     */
    public static String text(Element element, String tag, String def) {
        // Descendants at any depth match, and "first" means document order. def is returned as
        // given, while found text is trimmed, e.g. " true \n" becomes "true".
        NodeList l = element.getElementsByTagName(tag);
        return l.getLength() == 0 ? def : l.item(0).getTextContent().trim();
    }

}
