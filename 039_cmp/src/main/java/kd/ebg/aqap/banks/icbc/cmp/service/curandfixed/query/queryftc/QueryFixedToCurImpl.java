/*
 * Sends a one-day query to the bank for the status of a fixed-to-current deposit operation and
 * maps the bank's reply onto the request's entries. The query is keyed on the first entry's batch
 * sequence id and transaction date. pack builds a request body of XML encoded as GBK, which is
 * then wrapped with a message head; the connection is configured to send it as a form-encoded
 * post. parse decodes the reply, checks the head code in pub, and then reads the rd records under
 * out to set the entry states.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.query.queryftc;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Packer;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Parser;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractQueryCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.IQueryCurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryFixedToCurImpl extends AbstractQueryCAFImpl implements IQueryCurAndFixed {

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The parent's connection settings are applied first, and then only the Content-Type
        // header is overridden.
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        // Stores the batch sequence id as a request-scoped running parameter. Like every other
        // read in this method, it assumes the entry list is non-empty: an empty list throws at
        // get(0).
        RequestContextUtils.setRunningParam("icbcPackgeID", cafInfos.get(0).getBatchSeqId());
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);

        Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(getBizCode(), cafInfos.get(0).getBatchSeqId());
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb, "in");
        JDomUtils.addChild(in, "QryfSeqno", curAndFixedInfo.getBatchSeqId());
        JDomUtils.addChild(in, "QrySerialNo", "");
        // BeginDate and EndDate both come from the same transaction date in yyyyMMdd form, so the
        // query always covers exactly one day.
        JDomUtils.addChild(in, "BeginDate", curAndFixedInfo.getTranDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(in, "EndDate", curAndFixedInfo.getTranDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(in, "NextTag", "");
        JDomUtils.addChild(in, "ReqReserved1", "");
        JDomUtils.addChild(in, "ReqReserved2", "");
        String encoding = "GBK";
        String reqstMsg = JDomUtils.root2String(root, encoding);
        return ICBC_CMP_Packer.createMessageWithHeadForPay(reqstMsg, getBizCode(), "0.0.0.1", 0,
                cafInfos.get(0).getBatchSeqId());
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String retMsg) {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();

        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        // Decodes the raw reply before it is parsed as XML. The charset used for parsing comes
        // from the current EBContext, not from the GBK used in pack.
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(retMsg, true);
        EBContext context = EBContext.getContext();
        String encoding = context.getCharsetName();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");

        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);

        Element out = eb.getChild("out");

        // A non-zero head code or a missing out element marks every entry UNKNOWN, with the head
        // code and head message.
        if (!"0".equalsIgnoreCase(headRsp.getResponseCode()) || out == null) {
            CAFUtil.setState(cafInfos, CurAndFixedState.UNKNOWN, "", headRsp.getResponseCode(), headRsp.getResponseMessage());
            ebBankCurAndFixedResponse.setDetails(cafInfos);
            return ebBankCurAndFixedResponse;
        }

        // When out is present but holds no rd records, the entry states are left as they were and
        // the entries are still returned.
        List<Element> rds = out.getChildren("rd");
        for (int i = 0; i < rds.size(); i++) {
            Element rd = rds.get(i);
            String iSeqno = rd.getChildText("iSeqno");
            String iRetCode = rd.getChildText("iRetCode");
            String iRetMsg = rd.getChildText("iRetMsg");
            String result = rd.getChildText("Result");

            // Result "7" maps to SUCCESS, "6" or "8" to FAIL, and anything else to UNKNOWN,
            // including a missing Result. Each record writes onto the first entry, so when there
            // are several records the last one decides its state.
            if ("7".equalsIgnoreCase(result)) {
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUCCESS, "", iRetCode, iRetMsg);
            } else if ("6".equalsIgnoreCase(result) || "8".equalsIgnoreCase(result)) {
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.FAIL, "", iRetCode, iRetMsg);
            } else {
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, "", iRetCode, iRetMsg);
            }
        }
        ebBankCurAndFixedResponse.setDetails(cafInfos);
        return ebBankCurAndFixedResponse;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // This biz code names the bank operation in both the packed root and the message head.
        return "QRYDQZQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询定期账户", "QueryFixedToCurImpl_0", "ebg-aqap-banks-icbc-cmp", new Object[0]);
    }
}
