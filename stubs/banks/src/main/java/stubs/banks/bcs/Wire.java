// Stand-in helpers (XML and framing) shared by the stand-ins in stubs.banks.{bcs,abc,adbc,fjhxb,hrb,citic,dlb,
// hbb,jjccb,xtb}. Not a bank's software.
package stubs.banks.bcs;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public final class Wire {

    public static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    public static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HHmmss");

    private Wire() {
    }

    /** Parses XML text (a leading declaration is allowed); null when it is not XML. */
    public static Element parse(String xml) {
        try {
            SAXBuilder builder = new SAXBuilder();
            builder.setExpandEntities(false);
            return builder.build(new StringReader(xml.trim())).getRootElement();
        } catch (Exception e) {
            return null;
        }
    }

    public static String print(Element root, String encoding, boolean declaration) {
        Format format = Format.getRawFormat().setEncoding(encoding).setOmitDeclaration(!declaration);
        if (root.getDocument() == null) {
            new org.jdom2.Document(root);
        }
        return new XMLOutputter(format).outputString(root.getDocument());
    }

    public static Element add(Element parent, String name, Object text) {
        Element child = new Element(name);
        child.setText(text == null ? "" : String.valueOf(text));
        parent.addContent(child);
        return child;
    }

    public static Element add(Element parent, String name) {
        Element child = new Element(name);
        parent.addContent(child);
        return child;
    }

    /** Text of a child (trimmed), "" when absent. */
    public static String text(Element parent, String name) {
        if (parent == null) {
            return "";
        }
        String t = parent.getChildTextTrim(name);
        return t == null ? "" : t;
    }

    public static byte[] read(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) {
                throw new EOFException();
            }
            off += r;
        }
        return b;
    }

    /** Reads what is left until the peer stops sending (end of stream). */
    public static byte[] readToEnd(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /**
     * A bank property value from the settings file (system property ebg.settings, else classpath
     * ebg-settings.json) for the bank login listening on the port; null when there is none.
     */
    public static String settingsProperty(int port, String key) {
        try {
            String path = System.getProperty("ebg.settings");
            String text;
            if (path != null && java.nio.file.Files.exists(java.nio.file.Paths.get(path))) {
                text = java.nio.file.Files.readString(java.nio.file.Paths.get(path));
            } else {
                try (InputStream in = Wire.class.getClassLoader().getResourceAsStream("ebg-settings.json")) {
                    if (in == null) {
                        return null;
                    }
                    text = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                }
            }
            com.alibaba.fastjson.JSONObject settings = com.alibaba.fastjson.JSON.parseObject(text);
            com.alibaba.fastjson.JSONArray logins = settings.getJSONArray("ebg_bank_login");
            com.alibaba.fastjson.JSONArray properties = settings.getJSONArray("ebg_bank_property");
            for (int i = 0; logins != null && i < logins.size(); i++) {
                if (String.valueOf(port).equals(logins.getJSONObject(i).getString("port"))) {
                    String id = logins.getJSONObject(i).getString("id");
                    for (int j = 0; properties != null && j < properties.size(); j++) {
                        com.alibaba.fastjson.JSONObject p = properties.getJSONObject(j);
                        if (id.equals(p.getString("bankloginid")) && key.equals(p.getString("key"))) {
                            return p.getString("value");
                        }
                    }
                }
            }
            return null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static LocalDate date(String text, DateTimeFormatter format) {
        try {
            return LocalDate.parse(text.trim(), format);
        } catch (Exception e) {
            return null;
        }
    }

    public static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (Exception e) {
            return null;
        }
    }

    public static String money(BigDecimal amount) {
        return amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    public static String pad(String digits, int width) {
        StringBuilder sb = new StringBuilder(digits);
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
