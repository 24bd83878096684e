/*
 * Builds an HTML service book: an index front page plus one page per testcase listing its error
 * codes, with every text taken from the language resource bundle. createServicebook drives the
 * run, assembling each page as header, body and tail strings, passing the result through
 * DataEncrypten.encode and writing it under Path.SERVICEBOOK_HTML. For each testcase, setBody gets
 * the error count from TestsuiteAdministration and writes an abstract of links plus a matching
 * detailed list, both built from per-error resource keys. The one shared instance keeps the bundle
 * it fetched at construction, so every page uses that language.
 */
package model.servicebook;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ResourceBundle;

import model.Language;
import model.Logging;
import model.Path;
import model.database.DataEncrypten;
import model.utils.Folder;

import testsuite.rc3000.TestsuiteAdministration;
import testsuite.rc3000.data.config.TestsuiteInfo;

public class ServicebookGenerator {
    /** properties with the languageID UTF-8 */
    private ResourceBundle resource;
    /**
     * Used only to locate the logo image for the front page.
     */
    private ClassLoader loader;
    private static final ServicebookGenerator instance;

    static {
        // The instance is created when the class is loaded, so the bundle is fetched at that point
        // rather than on first use.
        instance = new ServicebookGenerator();
    }

    private ServicebookGenerator() {
        loader = getClass().getClassLoader();
        // The bundle is fetched once here and never re-read, so all pages use whatever bundle
        // Language returned at construction.
        resource = Language.getInstance().getBundle();
    }

    public static ServicebookGenerator getInstance() {
        return instance;
    }

    /**
     * Replace a utf-8 string by html specific expression.
     */
    private String replaceSpecialChar(String string) {
        // Each replace runs over the whole string in turn and turns a fixed character sequence
        // into a named HTML entity. Only text passed to this method is mapped: strings appended
        // straight from the bundle, such as the errorlist heading, keep their characters as they
        // are.
        return string.replace("Ã„", "&Auml;").replace("Ã¤", "&auml;").replace("Ã–", "&Ouml;").replace("Ã¶", "&ouml;").replace("Ãœ", "&Uuml;")
                .replace("Ã¼", "&uuml;").replace("ÃŸ", "&szlig;").replace("Â©", "&copy;");
    }

    /**
     * Header section of the html servicebook
     *
     * @param title
     *            Title bar
     * @return header section string
     */
    private String setHeader(String title) {
        String header = "";
        header += "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n";
        header += "<html>\n";
        header += "<head>\n";
        // The page declares ISO-8859-1, so characters passed through replaceSpecialChar reach the
        // browser as entities rather than raw bytes.
        header += "    <meta content=\"text/html; charset=ISO-8859-1\" "
                + "http-equiv=\"content-type\">\n";
        header += "    <title> " + replaceSpecialChar(title) + " </title>\n";
        header += "</head>\n";
        return header;
    }

    /**
     * Body section of each error code in the html servicebook
     *
     * @param title
     *            testcase resource key
     * @return body section string
     */
    private String setBody(String title) {

        String testcaseTitle = "";

        // A missing testcase key is logged as an error but does not stop the page. The heading
        // then shows only the template prefix, followed by an empty title.
        if (!resource.containsKey(title)) {
            Logging.getLogger().error(
                    "### MISSING RESOURCE IN LANGUAGE FILE: " + title);
        } else {
            testcaseTitle = resource.getString(title);
        }
        String body = "";
        body += "<body>\n";
        body += "<table style=\"text-align: left; width: 100%;\" border=\"0\""
                + " cellpadding=\"2\" cellspacing=\"2\">\n";
        body += "<tbody>\n";
        body += "<tr>\n";
        // Template keys are read with getString and no containsKey check. A missing one raises
        // MissingResourceException, which createServicebook does not catch, unlike the
        // per-testcase keys that fall back to a placeholder.
        body += "    <td><big style=\"font-weight: bold;\"><big>"
                + resource.getString("Servicebook_template_testcase")
                + replaceSpecialChar(testcaseTitle) + "</big></big></td>\n";
        body += "</tr>\n";
        body += "<tr>\n";
        body += "    <td></td>\n";
        body += "</tr>\n";
        body += "<tr>\n";
        body += "    <td><big style=\"font-weight: bold; text-decoration: underline;\"><a "
                + "name=\"begin\"></a>"
                + replaceSpecialChar(resource
                        .getString("Servicebook_template_abstract"))
                + "</big></td>\n";
        body += "</tr>\n";
        body += "<tr>\n";
        body += "    <td>\n";
        body += "        <ul>\n";
        body += "        <li><a href=\"#description\">"
                + resource.getString("Servicebook_template_description")
                + "</a></li>\n";
        body += "        <li><a href=\"#errorlist\">"
                + resource.getString("Servicebook_template_errorlist")
                + "</a><br></li>\n";

        // The error count is looked up with the same resource key that names the testcase.
        int nrOfErrors = TestsuiteAdministration.getInstance()
                .getErrorsByTestcase(title);

        body += "            <ul>\n";
        // Numbering starts at 1 and stops before nrOfErrors. A count of 3 lists #1 and #2, and a
        // count of 0 or 1 lists nothing. The detailed loop below uses the same bounds, so every
        // link here has its anchor.
        for (int i = 1; i < nrOfErrors; i++) {
            // The key follows the pattern Servicebook_<title>_err<i>, so for i = 2 it is
            // Servicebook_<title>_err2.
            String resText = "Servicebook_".concat(title).concat("_err")
                    .concat(Integer.toString(i));

            // A missing key leaves the visible text "Missing text: " plus the key and is logged
            // only at debug level.
            String resText_new = "Missing text: " + resText;

            if (resource.containsKey(resText)) {
                resText_new = resource.getString(resText);
            } else {
                Logging.getLogger().debug("### " + resText_new);
            }
            // The href #i pairs with the name="i" anchor written for the same i in the detailed
            // list below.
            body += "                <li><a href=\"#" + i + "\">#" + i + " "
                    + replaceSpecialChar(resText_new) + "</a></li>\n";
        }
        body += "            </ul>\n";
        body += "        </ul>\n";
        body += "    </td>\n";
        body += "</tr>\n";
        body += "<tr>\n";
        body += "    <td></td>\n";
        body += "</tr>\n";
        body += "<tr>\n";
        body += "    <td><big><span style=\"text-decoration: underline;\">"
                + "<span style=\"font-weight: bold;\"><a "
                + "name=\"description\"></a>"
                + replaceSpecialChar(resource
                        .getString("Servicebook_template_description"))
                + "</span></span></big></td>\n";
        body += "</tr>\n";
        body += "<tr>\n";

        // The description key is Servicebook_<title>_description and falls back to the same
        // placeholder when missing.
        String resText = "Servicebook_".concat(title).concat("_description");

        String resText_new = "Missing text: " + resText;

        if (resource.containsKey(resText)) {
            resText_new = resource.getString(resText);
        } else {
            Logging.getLogger().debug("### " + resText_new);
        }

        body += "    <td>" + replaceSpecialChar(resText_new) + "</td>\n";
        body += "</tr>\n";
        body += "<tr>\n";
        body += "    <td></td>\n";
        body += "</tr>\n";
        body += "<tr>\n";
        body += "    <td><big style=\"font-weight: bold; text-decoration: "
                + "underline;\"><a name=\"errorlist\"></a>"
                + resource.getString("Servicebook_template_errorlist")
                + "</big></td>\n";
        body += "</tr>\n";
        body += "<tr>\n";
        body += "    <td>\n";
        body += "        <table style=\"text-align: left; width: 100%;\" "
                + "border=\"0\" cellpadding=\"2\" cellspacing=\"2\">\n";
        body += "        <tbody>\n";

        // Each error gets three table rows: the bold anchored title, its description, and a spacer
        // row.
        for (int i = 1; i < nrOfErrors; i++) {
            body += "        <tr>\n";
            body += "            <td style=\"width: 24px;\"></td>\n";
            body += "            <td style=\"width: 721px;\"><span style=\""
                    + "font-weight: bold; font-style: italic; text-decoration: "
                    + "underline;\"><a name=\"" + i + "\"></a>#" + i + " ";

            // This is the same key as in the abstract list, so the detailed title matches the link
            // text.
            String resText2 = "Servicebook_".concat(title).concat("_err")
                    .concat(Integer.toString(i));

            String resText2_new = "Missing text: " + resText2;

            if (resource.containsKey(resText2)) {
                resText2_new = resource.getString(resText2);
            } else {
                Logging.getLogger().debug("### " + resText2_new);
            }

            body += replaceSpecialChar(resText2_new) + "</span></td>\n";
            body += "        </tr>\n";
            body += "        <tr>\n";
            body += "            <td style=\"width: 24px;\"></td>\n";

            // The detail key puts _err_description before the number, for example
            // Servicebook_<title>_err_description2, so it differs from the short _err2 key.
            String resText3 = "Servicebook_".concat(title)
                    .concat("_err_description").concat(Integer.toString(i));

            String resText3_new = "Missing text: " + resText3;

            if (resource.containsKey(resText3)) {
                resText3_new = resource.getString(resText3);
            } else {
                Logging.getLogger().debug("### " + resText3_new);
            }

            body += "            <td style=\"width: 721px;\">"
                    + replaceSpecialChar(resText3_new) + "</td>\n";
            body += "        </tr>\n";
            body += "        <tr>\n";
            body += "            <td style=\"width: 24px; height: 26px;\"></td>\n";
            body += "            <td style=\"width: 721px; height: 26px;\">&nbsp;&nbsp;</td>\n";
            body += "        </tr>\n";
        }

        body += "        </tbody>\n";
        body += "        </table>\n";
        body += "    </td>\n";
        body += "</tr>\n";
        body += "<tr>\n";
        body += "    <td></td>\n";
        body += "</tr>\n";
        body += "<tr>\n";
        // This links back to the begin anchor placed on the abstract heading.
        body += "    <td><a href=\"#begin\">"
                + resource.getString("Servicebook_template_begin") + "</a></td>\n";
        body += "</tr>\n";
        body += "</tbody>\n";
        body += "</table>\n";
        body += "<br>\n";
        body += "</body>\n";

        return body;
    }

    /**
     * Body section of the html servicebook
     *
     * @return body section string
     */
    private String setFrontpageBody() {
        // getResource resolves the logo through the class loader. If the image is not found it
        // returns null, and string concatenation then writes the text null into the src attribute.
        URL logoUrl = loader
                .getResource(Path.IMAGE.concat("logo_diagmanager.jpg"));
        String body = "";
        body += "<body>\n";
        body += "<table style=\"text-align: left; width: 100%;\" border=\"0\""
                + " cellpadding=\"2\" cellspacing=\"2\">\n";
        body += "    <tbody>\n";
        body += "        <tr align=\"center\">\n";
        body += "            <td><span style=\"font-weight: bold;\">"
                + resource.getString("Servicebook_template_series")
                + "</span></td>\n";
        body += "        </tr>\n";
        body += "        <tr>\n";
        body += "            <td></td>\n";
        body += "        </tr>\n";
        body += "        <tr align=\"center\">\n";
        body += "            <td style=\"background-color: rgb(204, 0, 0); "
                + "height: 60px;\"><big><big><big><span style=\"color: rgb(0, "
                + "0, 0);\">"
                + replaceSpecialChar(resource
                        .getString("Servicebook_template_title"))
                + "</span></big></big></big></td>\n";
        body += "        </tr>\n";
        body += "        <tr>\n";
        body += "            <td style=\"height: 9px;\"></td>\n";
        body += "        </tr>\n";
        body += "        <tr>\n";
        body += "            <td></td>\n";
        body += "        </tr>\n";
        body += "        <tr align=\"center\">\n";
        body += "            <td>\n";
        body += "                <table style=\"text-align: left; width: 100%;\" "
                + "border=\"0\" cellpadding=\"2\" cellspacing=\"2\">\n";
        body += "                <tbody>\n";
        body += "                <tr>\n";
        body += "                    <td style=\"text-align: right; width: 100px;\">"
                + resource.getString("Servicebook_template_project") + "</td>\n";
        body += "                    <td style=\"width: 645px;\">"
                + resource.getString("Servicebook_template_project_value") + "</td>\n";
        body += "                </tr>\n";
        body += "                <tr>\n";
        body += "                    <td style=\"text-align: right; width: 100px;\">"
                + resource.getString("Servicebook_template_version") + "</td>\n";
        body += "                    <td style=\"width: 645px;\">"
                + resource.getString("Servicebook_template_release") + "v1.0" + "</td>\n";
        body += "                </tr>\n";
        body += "                </tbody>\n";
        body += "                </table>\n";
        body += "            </td>\n";
        body += "        </tr>\n";
        body += "        <tr align=\"center\">\n";
        body += "            <td><img style=\"width: 470px; height: 301px;\" "
                + "alt=\"Logo\" src=\"" + logoUrl + "\"></td>\n";
        body += "        </tr>\n";
        body += "        <tr>\n";
        body += "            <td></td>\n";
        body += "        </tr>\n";
        body += "    </tbody>\n";
        body += "</table>\n";
        body += "<br>\n";

        return body;
    }

    /**
     * Tail section of the html servicebook
     *
     * @return tail section string
     */
    private String setTail() {
        String tail = "";
        // This closes the html element opened in setHeader and is appended last to every page.
        tail += "</html>\n";
        return tail;
    }

    /**
     * Generate the rc3000 servicebook with errorlist html files
     */
    public boolean createServicebook() {
        String file = "";
        String html = ".html";
        Folder.checkDir(Path.SERVICEBOOK_HTML);
        Logging.getLogger().info("Create Servicebook!");

        // *************************************************************************
        // frontpage
        String title = "index";
        // The front page is always named index.html and is written before any testcase page.
        String path = Path.SERVICEBOOK_HTML.concat(title).concat(html);
        try {
            Logging.getLogger().info("Create file: " + path);
            file += setHeader(title);
            file += setFrontpageBody();
            file += setTail();

            DataEncrypten cipher = new DataEncrypten();
            try {
                // encrypt the page content; on failure it is written as plain text
                file = cipher.encode(file);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // PrintWriter(path) creates or truncates the file. If the file cannot be opened, the
            // FileNotFoundException is caught below and logged, and the run goes on to the
            // testcase pages.
            PrintWriter out = new PrintWriter(path);
            out.print(file);
            out.close();
        } catch (FileNotFoundException e) {
            Logging.getLogger().error("Couldn't create " + path + "!", e);
        }

        // The order list is fetched again on each pass, for its size and for the element, and
        // testcases are handled in the order that list gives.
        for (int i = 0; i < TestsuiteInfo.getInstance()
                .getTestcaseOrderList(null).size(); i++) {
            // *************************************************************************
            // errorcodes of each testcase
            int testcaseOrderID = TestsuiteInfo.getInstance()
                    .getTestcaseOrderList(null).get(i);
            String resourceIDs = TestsuiteInfo.getInstance()
                    .getTestcaseNameByOrder(testcaseOrderID, null);

            String testcase = resourceIDs;

            // A testcase whose name lookup returns null is skipped and gets no page.
            if (testcase != null) {
                // The first eight characters are dropped and the rest is lowercased to form the
                // file name; for example, ABCDEFGHSpeed gives speed.html. A name shorter than
                // eight characters makes substring throw StringIndexOutOfBoundsException.
                title = testcase.substring(8);
                title = title.toLowerCase();
                path = Path.SERVICEBOOK_HTML.concat(title).concat(html);
                try {
                    // file is reset for each page so that the previous page's content is not
                    // carried into this one.
                    file = "";
                    file += setHeader(title);
                    // The header gets the shortened lowercase title, while setBody gets the full
                    // name because that is its resource key.
                    file += setBody(resourceIDs);
                    file += setTail();

                    DataEncrypten cipher = new DataEncrypten();
                    try {
                        // encrypt the page content; on failure it is written as plain text
                        file = cipher.encode(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    PrintWriter out = new PrintWriter(path);
                    out.print(file);
                    out.close();
                } catch (FileNotFoundException e) {
                    // A file that cannot be created is logged, and the loop continues with the
                    // next testcase.
                    Logging.getLogger().error("Couldn't create " + path + "!",
                            e);
                }
            }
        }
        Logging.getLogger().info("Servicebook created successfully!");
        // The method returns true on every path. Failed writes and encoding errors show only in
        // the log or on the stack trace output.
        return true;
    }

    public static void main(String[] args) {
        // main builds its own instance instead of calling getInstance. The private constructor is
        // reachable because main is inside the class.
        new ServicebookGenerator().createServicebook();
    }
}
