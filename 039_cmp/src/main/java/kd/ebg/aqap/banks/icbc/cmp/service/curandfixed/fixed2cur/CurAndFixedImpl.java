/*
 * Builds and reads the bank's signed XML messages for moving funds from a fixed deposit account to
 * a current account, under business code DQZQSUB. pack stores the batch sequence id as the running
 * parameter icbcPackgeID. It then writes a one-record "in" body from the first CurAndFixedInfo,
 * with the fixed account as payer, the info's own account as receiver, an amount, a sign time and
 * today's EndDebtDate, and signs the GBK text before adding a packet header. parse decodes the
 * reply, checks the "pub" header, maps each "rd" Result onto that first info, and returns the
 * request's infos as details.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.fixed2cur;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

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

public class CurAndFixedImpl extends AbstractCAFImpl implements ICurAndFixed {

    @Override
    public int getBatchSize(){
        return 0;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Requests go out as URL-encoded form posts; this header is added after the base class has
        // done its own setup of the factory.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {

        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        // Only the first info is used: an empty list makes get(0) throw IndexOutOfBoundsException,
        // any further infos are ignored, and TotalNum is therefore fixed at 1.
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        // This is stored before the message is built, under the key spelled exactly icbcPackgeID;
        // the current-to-notice variant sets no such parameter.
        RequestContextUtils.setRunningParam("icbcPackgeID", curAndFixedInfo.getBatchSeqId());

        Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(getBizCode(),
                cafInfos.get(0).getBatchSeqId());
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb, "in");
        JDomUtils.addChild(in, "TotalNum", "1");
        BigDecimal amount = new BigDecimal(curAndFixedInfo.getAmount());
        // One converted string fills both TotalAmt and the record's PayAmt, so the total always
        // equals the single record's amount.
        String bankAmount = PackerUtils.convertYuan2CentStr(amount);
        JDomUtils.addChild(in, "TotalAmt", bankAmount);
        // A non-empty signDate4Test replaces only the date part of SignTime. The normal value is
        // 17 digits (yyyyMMddHHmmssSSS), and the test value is the parameter plus the 9-digit
        // HHmmssSSS, so an 8-character parameter keeps the length at 17.
        String signDate4Test = RequestContextUtils.getBankParameterValue("signDate4Test");
        if (StringUtils.isEmpty(signDate4Test)) {
            JDomUtils.addChild(in, "SignTime",
                    LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")));
        } else {
            JDomUtils.addChild(in, "SignTime",
                    signDate4Test + LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmssSSS")));
        }
        JDomUtils.addChild(in, "ReqReserved1", "");
        JDomUtils.addChild(in, "ReqReserved2", "");
        Element rd = JDomUtils.addChild(in, "rd");
        JDomUtils.addChild(rd, "iSeqno", curAndFixedInfo.getDetailSeqId());
        // The fixed account fills the Fix* payer fields and the info's own account fills the Rec*
        // fields. This is the reverse of the notice transfer, where the own account pays.
        JDomUtils.addChild(rd, "FixAccNo", curAndFixedInfo.getFixedAccNo());
        JDomUtils.addChild(rd, "FixAccNameCN", curAndFixedInfo.getFixedAccName());
        JDomUtils.addChild(rd, "FixAccNameEN", "");
        JDomUtils.addChild(rd, "FixBankName", "");
        JDomUtils.addChild(rd, "RecAccNo", curAndFixedInfo.getAccNo());
        JDomUtils.addChild(rd, "RecAccNameCN", curAndFixedInfo.getAccName());
        JDomUtils.addChild(rd, "RecAccNameEN", "");
        JDomUtils.addChild(rd, "RecBankName", "");
        // CheckNo takes the request number without its tag. CashBill and RecCashBill are fixed to
        // "0", and RecCurrType repeats the payer currency, so both sides carry one currency.
        JDomUtils.addChild(rd, "CheckNo", curAndFixedInfo.getReqNbrWithoutTag());
        JDomUtils.addChild(rd, "CurrType", curAndFixedInfo.getCurrency());
        JDomUtils.addChild(rd, "CashBill", "0");
        JDomUtils.addChild(rd, "RecCashBill", "0");
        JDomUtils.addChild(rd, "RecCurrType", curAndFixedInfo.getCurrency());
        JDomUtils.addChild(rd, "PayAmt", bankAmount);
        // EndDebtDate is the current date in BASIC_ISO_DATE form, eight digits yyyyMMdd. It comes
        // from a separate now() call from the one behind SignTime, so the two dates can differ if
        // packing crosses midnight.
        JDomUtils.addChild(rd, "EndDebtDate", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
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
        // The request is serialized in GBK before signing, while parse reads the reply with the
        // charset from EBContext.
        String encoding = "GBK";/* @notranslate */
        String reqstMsg = JDomUtils.root2String(root, encoding);
        // 签名
        String msgSigned = ICBC_CMP_Packer.sign(reqstMsg);
        // 加packet报文头
        return ICBC_CMP_Packer.createMessageWithHeadForPay(msgSigned,
                this.getBizCode(), "0.0.0.1", 0, cafInfos.get(0).getBatchSeqId());
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String retMsg) {

        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();

        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);

        // The reply is decoded before XML parsing, and the pub element then supplies the header
        // code and message used below.
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(retMsg, true);

        EBContext context = EBContext.getContext();
        String encoding = context.getCharsetName();

        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);

        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        Element out = eb.getChild("out");

        // Per-record results are read only when the header code is "0" and an out element exists;
        // otherwise every info gets UNKNOWN with the header's code and message.
        if ("0".equalsIgnoreCase(headRsp.getResponseCode()) && out != null) {
            List rds = out.getChildren("rd");
            // Every rd writes to the same first info, so with several rd elements the last one
            // decides the state; with none, no state is set here.
            for (int i = 0; i < rds.size(); i++) {
                Element rd = (Element) rds.get(i);
                String iSeqno = rd.getChildText("iSeqno");
                String iRetCode = rd.getChildText("iRetCode");
                String iRetMsg = rd.getChildText("iRetMsg");

                String result = rd.getChildText("Result");
                //对账结果。
                // 6--企业不进行正式交易途经NC处理通道直接返回NC处理结果（如 NC认为通知存款协议退出，返回校验错误）
                // 7--NC处理成功，需要尽快对协议状态进行再查询
                // 8--NC处理失败（请参考错误代码或提示信息）
                if ("7".equalsIgnoreCase(result)) {
                    CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUBMITED, "", iRetCode, iRetMsg);
                } else if ("6".equalsIgnoreCase(result) || "8".equalsIgnoreCase(result)) {
                    CAFUtil.setState(curAndFixedInfo, CurAndFixedState.FAIL, "", iRetCode, iRetMsg);
                } else {
                    CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, "", iRetCode, iRetMsg);
                }

            }
            // The request's own info list, with any states set above, is returned as the details.
            ebBankCurAndFixedResponse.setDetails(cafInfos);
            return ebBankCurAndFixedResponse;
        } else {
            CAFUtil.setState(cafInfos, CurAndFixedState.UNKNOWN, "",
                    headRsp.getResponseCode(), headRsp.getResponseMessage());
            ebBankCurAndFixedResponse.setDetails(cafInfos);
            return ebBankCurAndFixedResponse;
        }
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // This code is also used for the root element and the packet header built in pack.
        return "DQZQSUB";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

}
