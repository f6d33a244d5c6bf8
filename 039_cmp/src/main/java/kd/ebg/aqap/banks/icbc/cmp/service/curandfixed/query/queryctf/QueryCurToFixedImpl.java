/*
 * Queries the bank status of one current-and-fixed record under biz code QRYDQKL and records the
 * outcome on the first info of the request. The request has the same shape as
 * QueryCurToNotiiImpl's: the batch id as query serial, and the transaction date as both begin and
 * end. pack also stores that batch id in the request context under "icbcPackgeID" before building
 * the message. parse scales each row's Rate and sets a SUCCESS, FAIL or UNKNOWN state from its
 * Result, with no follow-up query. Every row is read, and all of them write to the same first
 * info, so the last row decides the stored CheckNo, state and rate.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.query.queryctf;

import java.math.BigDecimal;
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

public class QueryCurToFixedImpl extends AbstractQueryCAFImpl implements IQueryCurAndFixed {
    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The base setup runs first, and then the Content-Type header is set to form-urlencoded.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        // The batch id is put into the running parameters under the key "icbcPackgeID" before the
        // message is built.
        RequestContextUtils.setRunningParam("icbcPackgeID", cafInfos.get(0).getBatchSeqId());
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        org.jdom2.Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(getBizCode(), cafInfos.get(0).getBatchSeqId());
        org.jdom2.Element eb = root.getChild("eb");
        org.jdom2.Element in = JDomUtils.addChild(eb, "in");
        JDomUtils.addChild(in, "QryfSeqno", curAndFixedInfo.getBatchSeqId());//查询流水
        JDomUtils.addChild(in, "QrySerialNo", "");
        // Both dates are the transaction date as yyyyMMdd, so the query covers one day.
        JDomUtils.addChild(in, "BeginDate", curAndFixedInfo.getTranDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(in, "EndDate", curAndFixedInfo.getTranDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(in, "NextTag", "");//续传标识
        JDomUtils.addChild(in, "ReqReserved1", "");
        JDomUtils.addChild(in, "ReqReserved2", "");
        String encoding = "GBK";
        String reqstMsg = JDomUtils.root2String(root, encoding);
        return ICBC_CMP_Packer.createMessageWithHeadForPay(reqstMsg, getBizCode(), "0.0.0.1", 0, cafInfos.get(0).getBatchSeqId());
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String rspMsg) {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rspMsg, true);
        EBContext context = EBContext.getContext();
        // The reply is parsed with the context's charset rather than the GBK used when packing.
        String encoding = context.getCharsetName();
        org.jdom2.Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        org.jdom2.Element eb = root.getChild("eb");
        org.jdom2.Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        org.jdom2.Element out = eb.getChild("out");
        // Rows are read only when the header code is "0" and an out element exists.
        if ("0".equalsIgnoreCase(headRsp.getResponseCode()) && (out != null)) {
            List rds = out.getChildren("rd");
            for (Object o : rds) {
                org.jdom2.Element rd = (org.jdom2.Element) o;
                String rate = rd.getChildTextTrim("Rate");
                // Rate is parsed before Result is checked; an empty or missing Rate is skipped.
                BigDecimal divide = null;
                if (rate != null && !rate.isEmpty()) {
                    BigDecimal rateBig = new BigDecimal(rate);
                    // The rate is divided by one million to five decimals, and rounding mode 1
                    // (ROUND_DOWN) truncates. For example, "1500000" becomes 1.50000, and
                    // "1234567" becomes 1.23456. Non-numeric text throws NumberFormatException.
                    divide = rateBig.divide(new BigDecimal("1000000"), 5, 1);
                }
                String result = rd.getChildTextTrim("Result");
                // Result and CheckNo are trimmed, but the return code and message below are kept
                // as received.
                String checkNo = rd.getChildTextTrim("CheckNo");
                String iRetCode = rd.getChildText("iRetCode");
                String iRetMsg = rd.getChildText("iRetMsg");
                // Each row overwrites the request number, so the last row's CheckNo is the one
                // kept.
                curAndFixedInfo.setReqNbrWithTag(checkNo);
                // When present, the rate is recorded whatever the result, including for FAIL and UNKNOWN.
                if (divide != null) {
                    curAndFixedInfo.setRate(divide.toString());
                }
                // Result "7" gives SUCCESS with an empty code and message. The loop then goes on,
                // so a later row can still replace that state.
                if ("7".equalsIgnoreCase(result)) {
                    CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUCCESS, "", "", "");
                    continue;
                }
                // Result "6" or "8" gives FAIL with the row's own code and message.
                if (("6".equalsIgnoreCase(result)) || ("8".equalsIgnoreCase(result))) {
                    CAFUtil.setState(curAndFixedInfo, CurAndFixedState.FAIL, "", iRetCode, iRetMsg);
                    continue;
                }
                // Any other Result, including a missing one, leaves the state UNKNOWN with the
                // row's code and message.
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, "", iRetCode, iRetMsg);
            }
            // The whole list is returned, though only its first info was set from the rows.
            ebBankCurAndFixedResponse.setDetails(cafInfos);
        } else {
            // When the header code is not "0" or no out element exists, every info in the list
            // becomes UNKNOWN with the header's code and message.
            CAFUtil.setState(cafInfos, CurAndFixedState.UNKNOWN, "", headRsp.getResponseCode(), headRsp.getResponseMessage());
            ebBankCurAndFixedResponse.setDetails(cafInfos);
        }
        return ebBankCurAndFixedResponse;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // The biz code goes into both the XML root and the message head in pack.
        return "QRYDQKL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询定期账户", "QueryCurToFixedImpl_0", "ebg-aqap-banks-icbc-cmp", new Object[0]);
    }
}
