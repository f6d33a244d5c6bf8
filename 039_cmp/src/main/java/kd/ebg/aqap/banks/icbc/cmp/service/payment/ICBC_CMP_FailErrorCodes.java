/*
 * Lazily loads a table of bank error codes from the classpath resource failErrorList.xml and
 * answers whether a given code is listed. The first isFailed call triggers init, which parses each
 * error element's code, message and level into a three-column array. Later calls only scan the
 * code column, and any load or parse failure is rethrown as a service exception.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment;

import java.net.URL;
import java.util.List;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class ICBC_CMP_FailErrorCodes {
    private static volatile boolean inited = false;

    private static volatile String[][] errors;

    public static final String fileName = "failErrorList.xml";

    private static void init() {
        SAXBuilder builder = new SAXBuilder();
        Document doc = null;
        try {
            URL url = ICBC_CMP_FailErrorCodes.class.getClassLoader().getResource(fileName);
            doc = builder.build(url);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        Element root = doc.getRootElement();
        List errorList = root.getChildren("error");
        String[][] table = new String[errorList.size()][3];

        for (int i = 0; i < table.length; i++) {
            Element error = (Element)errorList.get(i);
            String code = error.getChildTextTrim("code");
            String message = error.getChildTextTrim("message");
            String level = error.getChildTextTrim("level");
            table[i][0] = code;
            table[i][1] = message;
            table[i][2] = level;
        }
        // The table is published before the flag is set, so a thread that sees inited as true also
        // sees the filled table.
        errors = table;

        inited = true;
    }

    public static boolean isFailed(String errorCode) {
        if (!inited) {
            init();
        }
        // A linear, case-insensitive match on the code column; a null errorCode matches nothing.
        for (int i = 0; i < errors.length; i++) {
            if (errors[i][0].equalsIgnoreCase(errorCode)) {
                return true;
            }
        }
        return false;
    }
}
