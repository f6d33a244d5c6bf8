/*
 * Queries the bank for the outcome of a notice-deposit withdrawal and records it on the first
 * request entry. pack builds an unsigned query keyed by the batch sequence id, limited to that
 * entry's transaction date. parse decodes the reply, checks the header code and out node, and maps
 * each rd Result onto the entry. On success it also stores the bank's NewCheckNo. The dispatcher
 * reaches this class when the first entry's isWNB flag is set.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.query.queryatc;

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

import org.jdom2.Element;

/**
 * 支取通知存款指令查询
 */
public class QueryNotiiToCurImpl extends AbstractQueryCAFImpl implements IQueryCurAndFixed {

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The query body is sent form-encoded, set on top of the base factory configuration.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        //获取请求信息
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        //获取定期账户信息
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        //组装请求参数
        Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(this.getBizCode(), cafInfos.get(0).getBatchSeqId());
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb, "in");
        // Looks the instruction up by the entry's batch sequence id, the same value the withdrawal
        // submission put into its root and head.
        JDomUtils.addChild(in, "QryfSeqno", curAndFixedInfo.getBatchSeqId());
        JDomUtils.addChild(in, "QrySerialNo", "");
        // Begin and end are both the entry's transaction date as yyyyMMdd, so the search covers
        // one day; a null transaction date throws here.
        JDomUtils.addChild(in, "BeginDate", curAndFixedInfo.getTranDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(in, "EndDate", curAndFixedInfo.getTranDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(in, "NextTag", "");
        JDomUtils.addChild(in, "ReqReserved1", "");
        JDomUtils.addChild(in, "ReqReserved2", "");

        //请求文本GBK编码
        String encoding = "GBK";
        // Serialized in GBK and wrapped without a signature, unlike the withdrawal submission.
        String reqstMsg = JDomUtils.root2String(root, encoding);
        //什么都不签名只打包
        return ICBC_CMP_Packer.createMessageWithHeadForPay(reqstMsg, this.getBizCode(),
                "0.0.0.1", 0, cafInfos.get(0).getBatchSeqId());
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String retMsg) {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        //解码响应报文
        retMsg = ICBC_CMP_Parser.decodeRsp(retMsg, true);
        // The reply charset comes from the context, not the GBK used for the request.
        EBContext context = EBContext.getContext();
        String encoding = context.getCharsetName();
        Element root = JDomUtils.string2Root(retMsg, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        Element out = eb.getChild("out");
        //报文头返回码不为0或无out节点时，状态置为未知
        if (!"0".equalsIgnoreCase(headRsp.getResponseCode()) || out == null) {
            // A header code other than "0", or no out node, marks every entry UNKNOWN with the
            // header's code and message.
            CAFUtil.setState(cafInfos, CurAndFixedState.UNKNOWN, "",headRsp.getResponseCode(),
                    headRsp.getResponseMessage());
            ebBankCurAndFixedResponse.setDetails(cafInfos);
            return ebBankCurAndFixedResponse;
        }
        List<Element> rds = out.getChildren("rd");
        // Each rd overwrites the first entry, so when several records return the last one decides.
        for (Element rd : rds) {
            String iRetCode = rd.getChildText("iRetCode");
            String iRetMsg = rd.getChildText("iRetMsg");
            String result = rd.getChildText("Result");
            String NewCheckNo = rd.getChildText("NewCheckNo");
            // Here Result "7" means the withdrawal is complete, so the state is SUCCESS. The
            // submission maps the same code only to SUBMITED.
            if ("7".equalsIgnoreCase(result)) {
                // Stores the bank's NewCheckNo as the tagged request number before the state is
                // set; if the element is absent, null is stored.
                curAndFixedInfo.setReqNbrWithTag(NewCheckNo);
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUCCESS, "",iRetCode, iRetMsg);
            } else if ("6".equalsIgnoreCase(result) || "8".equalsIgnoreCase(result)) {
                // Result "6" or "8" ends the entry as FAIL with the record's code and message.
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.FAIL, "",iRetCode, iRetMsg);
            }else{
                // Any other Result, including a missing one, leaves the entry UNKNOWN so it can be
                // queried again.
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, "",iRetCode, iRetMsg);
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
        // Used in both the root and the message head built by pack.
        return "QRYZQTZ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("支取通知指令查询。","QueryNotiiToCurImpl_0","ebg-aqap-banks-icbc-cmp",new Object[0]);
    }
}
