/*
 * Submits one withdrawal from a notice deposit into a current account and reads the bank's
 * immediate reply. pack uses only the first entry of the request and builds a single rd record.
 * Its amount goes from yuan to cents, and the XML is serialized in GBK, signed and wrapped with
 * the message head. parse decodes the reply and checks the header code and the out node. It then
 * maps each rd Result code onto that same first entry and returns the whole list as details. Both
 * methods use getBizCode, so the same transaction code goes into the root and the head.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.notice2cur;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Packer;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Parser;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.framework.utils.PackerUtils;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 支取通知存款
 */
public class CurAndFixedImpl extends AbstractCAFImpl implements ICurAndFixed {

    @Override
    public int getBatchSize() {
        // Returns 0; pack always writes exactly one record, with TotalNum fixed at 1.
        return 0;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The signed message is sent as a form-encoded body, so this content type is set on top of
        // the base factory configuration.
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
        // The root built for this business code is expected to hold an eb child already; the in
        // element is added under it.
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb, "in");
        //TotalNum 总笔数为1
        JDomUtils.addChild(in, "TotalNum", "1");
        //TotalAmt 总金额
        BigDecimal amount = new BigDecimal(curAndFixedInfo.getAmount());
        // Computed once and reused for TotalAmt and PayAmt, so the total always equals the single
        // record's amount; for example 1234.56 yuan becomes "123456".
        String bankAmount = PackerUtils.convertYuan2CentStr(amount);
        JDomUtils.addChild(in, "TotalAmt", bankAmount);
        //SignTime 远程主机交易的时间戳 格式为 yyyyMMddHHmmssSSS
        String signDate4Test = RequestContextUtils.getBankParameterValue("signDate4Test");
        // With no signDate4Test bank parameter, the stamp is the current local date-time as 17
        // digits (yyyyMMddHHmmssSSS).
        if (StringUtils.isEmpty(signDate4Test)) {
            JDomUtils.addChild(in, "SignTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")));
        } else {
            // The parameter value is not checked; it must be an 8-digit yyyyMMdd so that, with the
            // 9-digit HHmmssSSS time of day appended, the stamp keeps the 17-digit format.
            JDomUtils.addChild(in, "SignTime", signDate4Test + LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmssSSS")));
        }
        // Reserved and optional fields are still written as empty elements, so every tag of the
        // record layout is present.
        JDomUtils.addChild(in, "ReqReserved1", "");
        JDomUtils.addChild(in, "ReqReserved2", "");
        Element rd = JDomUtils.addChild(in, "rd");
        // Carries the entry's detail sequence id; parse reads iSeqno back but updates the first
        // entry whatever its value.
        JDomUtils.addChild(rd, "iSeqno", curAndFixedInfo.getDetailSeqId());
        // The notice (fixed) account is the paying side, and the entry's own account below is the
        // receiving current account.
        JDomUtils.addChild(rd, "NotifyAccNo", curAndFixedInfo.getFixedAccNo());
        JDomUtils.addChild(rd, "NotifyAccNameCN", curAndFixedInfo.getFixedAccName());
        JDomUtils.addChild(rd, "NotifyAccNameEN", "");
        JDomUtils.addChild(rd, "NotifyBankName", "");
        JDomUtils.addChild(rd, "RecAccNo", curAndFixedInfo.getAccNo());
        JDomUtils.addChild(rd, "RecAccNameCN", curAndFixedInfo.getAccName());
        JDomUtils.addChild(rd, "RecAccNameEN", "");
        JDomUtils.addChild(rd, "RecBankName", "");
        JDomUtils.addChild(rd, "CurrType", curAndFixedInfo.getCurrency());
        JDomUtils.addChild(rd, "PayAmt", bankAmount);
        // Sends the request number without its tag; the status query later replaces the tagged
        // number with the bank's NewCheckNo on success.
        JDomUtils.addChild(rd, "CheckNo", curAndFixedInfo.getReqNbrWithoutTag());
        // Repeats the receiving account as the original receiving account.
        JDomUtils.addChild(rd, "OldRecAcctNo", curAndFixedInfo.getAccNo());
        JDomUtils.addChild(rd, "UseCode", "");
        JDomUtils.addChild(rd, "UseCN", "");
        JDomUtils.addChild(rd, "EnSummary", "");
        JDomUtils.addChild(rd, "PostScript", "");
        JDomUtils.addChild(rd, "Summary", "");
        JDomUtils.addChild(rd, "Ref", "");
        JDomUtils.addChild(rd, "Oref", "");
        JDomUtils.addChild(rd, "ERPSqn", "");
        JDomUtils.addChild(rd, "BusCode", "");
        JDomUtils.addChild(rd, "ERPcheckno", "");
        JDomUtils.addChild(rd, "CrvouhType", "");
        JDomUtils.addChild(rd, "CrvouhName", "");
        JDomUtils.addChild(rd, "CrvouhNo", "");
        JDomUtils.addChild(rd, "ReqReserved3", "");
        JDomUtils.addChild(rd, "ReqReserved4", "");

        //请求文本GBK编码
        String encoding = "GBK";
        // Serialized in GBK before signing, so the signature covers exactly the GBK text that is
        // sent.
        String reqstMsg = JDomUtils.root2String(root, encoding);
        //签名
        String msgSigned = ICBC_CMP_Packer.sign(reqstMsg);
        // The signed text, not the raw XML, is wrapped, using the same batch sequence id as the
        // root.
        return ICBC_CMP_Packer.createMessageWithHeadForPay(msgSigned, this.getBizCode(),
                "0.0.0.1", 0, cafInfos.get(0).getBatchSeqId());
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String retMsg) {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        //解码响应报文
        retMsg = ICBC_CMP_Parser.decodeRsp(retMsg, true);
        // The reply is parsed with the context charset rather than the fixed GBK used for the
        // request.
        EBContext context = EBContext.getContext();
        String encoding = context.getCharsetName();
        Element root = JDomUtils.string2Root(retMsg, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        Element out = eb.getChild("out");
        //报文头返回码不为0或无out节点时，状态置为未知
        if (!"0".equalsIgnoreCase(headRsp.getResponseCode()) || out == null) {
            // A header code other than "0", or a missing out node, marks every entry UNKNOWN
            // rather than FAIL, with the header's code and message. The per-record result cannot
            // be read in that case.
            CAFUtil.setState(cafInfos, CurAndFixedState.UNKNOWN, "", headRsp.getResponseCode(),
                    headRsp.getResponseMessage());
            ebBankCurAndFixedResponse.setDetails(cafInfos);
            return ebBankCurAndFixedResponse;
        }
        List<Element> rds = out.getChildren("rd");
        // Every rd record writes to the first entry, so if several come back the last one decides
        // its state.
        for (int i = 0; i < rds.size(); i++) {
            Element rd = rds.get(i);
            String iSeqno = rd.getChildText("iSeqno");
            String iRetCode = rd.getChildText("iRetCode");
            String iRetMsg = rd.getChildText("iRetMsg");
            String result = rd.getChildText("Result");
            // Result "7" only means the instruction was accepted, so the state is SUBMITED; the
            // final outcome comes from the status query. An absent Result gives null, which
            // matches no branch and falls to UNKNOWN.
            if ("7".equalsIgnoreCase(result)) {
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUBMITED, "", iRetCode, iRetMsg);
            } else if ("6".equalsIgnoreCase(result) || "8".equalsIgnoreCase(result)) {
                // Result "6" or "8" is treated as a definite failure, keeping the record's own
                // return code and message.
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.FAIL, "", iRetCode, iRetMsg);
            }else{
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, "", iRetCode, iRetMsg);
            }
        }
        // Entries after the first keep whatever state they already had.
        ebBankCurAndFixedResponse.setDetails(cafInfos);
        return ebBankCurAndFixedResponse;
    }


    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Used both for the root and the message head in pack, so both carry this same code.
        return "TZCUZQSUB";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("支取通知存款","CurAndFixedImpl_0","ebg-aqap-banks-icbc-cmp",new Object[0]);
    }
}
