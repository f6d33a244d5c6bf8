package kd.ebg.aqap.banks.nbcb.dc.service;

import kd.ebg.aqap.banks.nbcb.dc.NbcbDcMetaDataImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * The common part of every NBCBEBankData request (customer, user, session and service) and the
 * connection settings of the front's HTTP service.
 */
public class NBCBEBankDataHelper {

    /** Path of the front's bank-enterprise service. */
    public static final String URI = "/NBCBEBank/service";

    public static void add(Element nbcbEBankData, String sessionId, String serviceId, EBBizType bizType) {
        JDomUtils.addChild(nbcbEBankData, "customerId", RequestContextUtils.getBankParameterValue(NbcbDcMetaDataImpl.customerId));
        JDomUtils.addChild(nbcbEBankData, "userId", RequestContextUtils.getBankParameterValue(NbcbDcMetaDataImpl.userID));
        JDomUtils.addChild(nbcbEBankData, "sessionId", sessionId == null ? "" : sessionId);
        JDomUtils.addChild(nbcbEBankData, "serviceId", serviceId);
        JDomUtils.addChild(nbcbEBankData, "bizName", bizType.getBizName());
    }

    public static void configConnection(ConnectionFactory factory) {
        factory.setUri(URI);
        factory.setHttpHeader("Content-Type", "text/xml;charset=" + RequestContextUtils.getCharset());
    }
}
