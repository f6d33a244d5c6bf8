/*
 * Queries the bank for a single ORG_ID value over the same securities endpoint used by the oversea
 * payment query. pack builds the request, getOrgId sends it through the connection helpers
 * inherited from AbstractImpl and reads the reply, and parse extracts the value. No state is kept
 * between calls.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment.oversea;

import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Packer;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Parser;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryOrgIdHelper extends AbstractImpl {

    public String getOrgId() {
        String rqstStr = this.pack();
        String rspStr = "";
        try {
            ConnectionFactory factory = this.getConnectionFactory();
            // The URI is set on the factory before the connection is created from it, so the
            // connection targets this path.
            factory.setUri("/online/FOX4Securities");
            IConnection connection = this.getConnection(factory);
            this.openConnection(connection);
            try (OutputStream os = this.getOutputStream(connection)) {
                this.send(os, rqstStr);
                try (InputStream is = this.getInputStream(connection);) {
                    rspStr = this.recv(is);
                    this.closeOutputStreamQuietly(os);
                    this.closeInputStreamQuietly(is);
                }
            }
        } catch (Exception e) {
            // Any failure while connecting, sending or receiving is rethrown as a service
            // exception wrapping the cause, so parse runs only on a reply that was actually read.
            throw EBExceiptionUtil.serviceException(e);
        }
        return parse(rspStr);
    }

    /**
     * Walks SECURITIES_MSGSRSV1, OUTREMITORGQUERYTRNRS, RSBODY and CONTENT down to ORG_ID; the
     * STATUS block is not read.
     */
    private String parse(String rspStr) {
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element outremitorgquerytrnrs = eb1.getChild("OUTREMITORGQUERYTRNRS");
        Element rsbody = JDomUtils.getChildElement(outremitorgquerytrnrs, "RSBODY");
        if (rsbody != null) {
            Element content = JDomUtils.getChildElement(rsbody, "CONTENT");
            if (content != null) {
                return JDomUtils.getChildText(content, "ORG_ID");
            }
        }

        // Reached when RSBODY or CONTENT is absent.
        return "";
    }

    private String pack() {
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");

        Element outremitorgquerytrnrq = JDomUtils.addChild(msgsv, "OUTREMITORGQUERYTRNRQ");

        // Each call generates a fresh sequence, so repeated calls send distinct transaction ids.
        JDomUtils.addChild(outremitorgquerytrnrq, "TRNUID", Sequence.genSequence());

       return JDomUtils.root2String(cms, RequestContextUtils.getCharset());
    }
}
