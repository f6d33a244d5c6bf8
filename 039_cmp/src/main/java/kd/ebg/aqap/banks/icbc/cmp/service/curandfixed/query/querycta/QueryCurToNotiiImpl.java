/*
 * Builds and reads a bank status query for one current-and-fixed record, keyed by the batch
 * sequence id of the first info in the request. pack sends that id as the query serial, with the
 * info's transaction date as both begin and end date, in a GBK body wrapped by the packer under
 * biz code QRYTZKL. parse decodes the reply, checks the header code, then sets the first info's
 * state from each rd row's Result. On Result "7" it marks the info SUCCESS and returns the
 * response of a QueryNotiiDetailImpl query on the same request, which adds the account terms to
 * that info.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.query.querycta;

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
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

public class QueryCurToNotiiImpl extends AbstractQueryCAFImpl implements IQueryCurAndFixed {
    @Override
    public void configFactory(ConnectionFactory factory) {
        // The base setup runs first, and then the Content-Type header is set to form-urlencoded
        // for this bank.
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        // Only the first info is read or updated, so an empty list throws
        // IndexOutOfBoundsException here.
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        org.jdom2.Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(getBizCode(), cafInfos.get(0).getBatchSeqId());
        org.jdom2.Element eb = root.getChild("eb");
        org.jdom2.Element in = JDomUtils.addChild(eb, "in");
        JDomUtils.addChild(in, "QryfSeqno", curAndFixedInfo.getBatchSeqId());//查询流水
        JDomUtils.addChild(in, "QrySerialNo", "");
        // Begin and end are the same yyyyMMdd day, so the query covers only the transaction date.
        JDomUtils.addChild(in, "BeginDate", curAndFixedInfo.getTranDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(in, "EndDate", curAndFixedInfo.getTranDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        // The continuation tag is sent empty and nothing below asks for a further page, so only
        // the first reply page is read.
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
        // The reply is parsed with the context's charset, not the fixed GBK used when packing.
        String encoding = context.getCharsetName();
        org.jdom2.Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        org.jdom2.Element eb = root.getChild("eb");
        org.jdom2.Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        org.jdom2.Element out = eb.getChild("out");
        // Rows are read only when the header code is "0" and an out element exists; otherwise
        // every info in the list becomes UNKNOWN with the header's code and message.
        if ("0".equalsIgnoreCase(headRsp.getResponseCode()) && (out != null)) {
            List rds = out.getChildren("rd");
            for (Object o : rds) {
                org.jdom2.Element rd = (org.jdom2.Element) o;
                String iRetCode = rd.getChildText("iRetCode");
                String iRetMsg = rd.getChildText("iRetMsg");
                String result = rd.getChildText("Result");
                String checkNo = rd.getChildTextTrim("CheckNo");
                // Each row overwrites the first info's request number with its CheckNo, so that
                // info keeps the CheckNo of the last row read.
                curAndFixedInfo.setReqNbrWithTag(checkNo);
                // Result "7" stops the loop. Later rows are not read, and the response built here
                // is dropped in favour of the detail query's response.
                if ("7".equalsIgnoreCase(result)) {
                    CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUCCESS, "", "", "");
                    return new QueryNotiiDetailImpl().queryCurrentAndFixed(bankCurAndFixedRequest);
                } else if (("6".equalsIgnoreCase(result)) || ("8".equalsIgnoreCase(result))) {
                    CAFUtil.setState(curAndFixedInfo, CurAndFixedState.FAIL, "", iRetCode, iRetMsg);
                } else {
                    CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, "", iRetCode, iRetMsg);
                }
            }
            // The whole list is returned, although only its first info was changed.
            ebBankCurAndFixedResponse.setDetails(cafInfos);
        } else {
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
        return "QRYTZKL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询定期账户", "QueryCurToNotiiImpl_0", "ebg-aqap-banks-icbc-cmp", new Object[0]);
    }
}
