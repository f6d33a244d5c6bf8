/*
 * Builds and reads the ICBC CMP messages that move money from a current account into a fixed
 * deposit, one entry per request. pack takes the first entry, checks its deposit term and writes a
 * GBK XML body with a single rd record. It then signs the body and wraps it in a message head,
 * both keyed by the business code from getBizCode. parse decodes the reply, checks the header,
 * then sets the state and rate on that same first entry from the returned rd records.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.cur2fixed;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Packer;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Parser;
import kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.PriCafUtil;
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
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CurAndFixedImpl extends AbstractCAFImpl implements ICurAndFixed {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CurAndFixedImpl.class);

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The Content-Type header is set after the inherited configuration, so it is added on top
        // of whatever the base class sets up.
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public int getBatchSize() {
        // Returns 0. pack and parse read only the first entry of the request in any case.
        return 0;
    }

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {

        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        // Only the first entry is packed. An empty list makes get(0) throw
        // IndexOutOfBoundsException before any XML is built.
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);

        //<?xml version="1.0" encoding="GBK" standalone="yes"?>
        // <eb>
        Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(getBizCode(), cafInfos.get(0).getBatchSeqId());
        Element eb = root.getChild("eb");

        //<in>
        Element in = JDomUtils.addChild(eb, "in");

        //<TotalNum>1</TotalNum>
        JDomUtils.addChild(in, "TotalNum", "1");

        //<TotalAmt></TotalAmt> 与rd中的PayAmt一致
        BigDecimal amount = new BigDecimal(curAndFixedInfo.getAmount());
        // This one converted string is also reused for PayAmt. new BigDecimal above throws
        // NumberFormatException if the amount is not numeric.
        String bankAmount = PackerUtils.convertYuan2CentStr(amount);
        JDomUtils.addChild(in, "TotalAmt", bankAmount);
        //<SignTime></SignTime>
        String signDate4Test = RequestContextUtils.getBankParameterValue("signDate4Test");
        // With no signDate4Test bank parameter, the full current timestamp is used. Otherwise the
        // configured value is kept and only the current time is appended; at 09:30:15.123 the
        // value gets "093015123" added.
        if (StringUtils.isEmpty(signDate4Test)) {
            JDomUtils.addChild(in, "SignTime",
                    LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")));// 签名时间，yyyyMMddHHmmssSSS格式
        } else {
            JDomUtils.addChild(in, "SignTime",
                    signDate4Test + LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmssSSS")));
        }
        //<ReqReserved1>ReqReserved1</ReqReserved1> 请求保留域1
        JDomUtils.addChild(in, "ReqReserved1", "");
        //<ReqReserved2>ReqReserved2</ReqReserved2> 请求保留域2
        JDomUtils.addChild(in, "ReqReserved2", "");

        //<rd>
        Element rd = JDomUtils.addChild(in, "rd");

        //<iSeqno></iSeqno>
        JDomUtils.addChild(rd, "iSeqno", curAndFixedInfo.getDetailSeqId());
        //<StartDate></StartDate>
        JDomUtils.addChild(rd, "StartDate", "");
        //<StartTime></StartTime>
        JDomUtils.addChild(rd, "StartTime", "");
        //<PayAccNo></PayAccNo>
        JDomUtils.addChild(rd, "PayAccNo", curAndFixedInfo.getAccNo());
        //<PayAccNameCN>活期账户名称</PayAccNameCN>
        JDomUtils.addChild(rd, "PayAccNameCN", curAndFixedInfo.getAccName());
        //<PayAccNameEN>PayAccNameEN</PayAccNameEN>
        JDomUtils.addChild(rd, "PayAccNameEN", "");

        //<PayBankName></PayBankName>
        JDomUtils.addChild(rd, "PayBankName", "");
        //<FixAccNo></FixAccNo>
        JDomUtils.addChild(rd, "FixAccNo", curAndFixedInfo.getFixedAccNo());
        //<FixAccNameCN>定期账户名称</FixAccNameCN>
        JDomUtils.addChild(rd, "FixAccNameCN", curAndFixedInfo.getFixedAccName());
        //<FixAccNameEN>FixAccNameEN</FixAccNameEN>
        JDomUtils.addChild(rd, "FixAccNameEN", "");
        //<FixBankName></FixBankName>
        JDomUtils.addChild(rd, "FixBankName", "");

        // <CurrType></CurrType>
        JDomUtils.addChild(rd, "CurrType", curAndFixedInfo.getCurrency());
        //<PayAmt></PayAmt>
        JDomUtils.addChild(rd, "PayAmt", bankAmount);
        //<FixDays>12</FixDays>

        String depositTermValue = curAndFixedInfo.getDepositTermValue();
        // The term is checked only after most rd fields are built but before serialization, so a
        // rejected term stops the request before anything is signed or sent. The error text is
        // wrapped in Check tags like other bank messages.
        if (PriCafUtil.checkTermVal(depositTermValue))
            throw EBExceiptionUtil.serviceException(PriCafUtil.getBankMsg(ResManager.loadKDString("存期有误，存量客户对于人民币和外币只能是3，6，12！", "CurAndFixedImpl_1", "ebg-aqap-banks-icbc-cmp")));

        JDomUtils.addChild(rd, "FixDays", depositTermValue);

        //<Remark></Remark>
        JDomUtils.addChild(rd, "Remark", PriCafUtil.getRemark(curAndFixedInfo.getExplanation()));

        //<CashBill></CashBill>
        JDomUtils.addChild(rd, "CashBill", "0");

        //<AutoFlag></AutoFlag>
        String flag=curAndFixedInfo.getNextDepositType();
        // Any value other than "0", including null, is sent as "1". For example, "2" becomes "1",
        // and "0" stays "0".
        if(!"0".equals(flag))
             flag="1";
        JDomUtils.addChild(rd, "AutoFlag", flag);

        //<UseCode></UseCode>
        JDomUtils.addChild(rd, "UseCode", "");
        //<UseCN>用途中文</UseCN>
        JDomUtils.addChild(rd, "UseCN", "");
        //<EnSummary></EnSummary>
        JDomUtils.addChild(rd, "EnSummary", "");
        //<PostScript></PostScript>
        JDomUtils.addChild(rd, "PostScript", "");
        //<Summary></Summary>
        JDomUtils.addChild(rd, "Summary", "");
        //<Ref></Ref>
        JDomUtils.addChild(rd, "Ref", "");
        //<Oref></Oref>
        JDomUtils.addChild(rd, "Oref", "");
        //<ERPSqn></ERPSqn>
        JDomUtils.addChild(rd, "ERPSqn", "");
        //<BusCode></BusCode>
        JDomUtils.addChild(rd, "BusCode", "");
        //<ERPcheckno></ERPcheckno>
        JDomUtils.addChild(rd, "ERPcheckno", "");
        //<CrvouhType></CrvouhType>
        JDomUtils.addChild(rd, "CrvouhType", "");
        //<CrvouhName></CrvouhName>
        JDomUtils.addChild(rd, "CrvouhName", "");
        //<CrvouhNo></CrvouhNo>
        JDomUtils.addChild(rd, "CrvouhNo", "");
        //<ReqReserved3></ReqReserved3> 请求保留域3
        JDomUtils.addChild(rd, "ReqReserved3", "");
        //<ReqReserved4></ReqReserved4> 请求保留域4
        JDomUtils.addChild(rd, "ReqReserved4", "");

        // 获取字符编码
        String encoding = "GBK";
        // The body is serialized with the fixed GBK encoding before signing. parse, by contrast,
        // reads the reply with the charset from the context.
        String reqstMsg = JDomUtils.root2String(root, encoding);


        // 日志记录当前字符集
        logger.info("当前定转活报文字符集为" + encoding);
        // Signing must come before the head is added, because createMessageWithHeadForPay wraps
        // the signed body. It uses the same business code and batch sequence id as the root
        // element.
        logger.info("待签名报文为" + reqstMsg);
        //2.对请求报文签名
        String msgSigned = ICBC_CMP_Packer.sign(reqstMsg);
        // 3.附加报文头
        return ICBC_CMP_Packer.createMessageWithHeadForPay(msgSigned, getBizCode(), "0.0.0.1", 0, cafInfos.get(0).getBatchSeqId());
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String rspMsg) {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        // State and rate are written onto the first entry only. The whole list is still returned
        // as the details.
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        // 2.解码响应报文，再解析获取报文头
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rspMsg, true);

        // 拿到当前字符集
        EBContext context = EBContext.getContext();
        // The reply is read with the context charset, not the GBK used when packing.
        String encoding = context.getCharsetName();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);

        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");

        // The header is read from the pub section before out is examined. Either a non-zero code
        // or a missing out section ends parsing early.
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        Element out = eb.getChild("out");
        // A non-zero header code or a missing out section leaves the outcome unknown. Every entry
        // is marked UNKNOWN, with the response code and message.
        if (!"0".equalsIgnoreCase(headRsp.getResponseCode()) || out == null) {
            CAFUtil.setState(cafInfos, CurAndFixedState.UNKNOWN, "", headRsp.getResponseCode(), headRsp.getResponseMessage());
            ebBankCurAndFixedResponse.setDetails(cafInfos);
            return ebBankCurAndFixedResponse;
        }

        // With no rd children the loop does nothing, so the entries keep their earlier state and
        // are returned unchanged.
        List<Element> rds = out.getChildren("rd");

        for (int i = 0; i < rds.size(); i++) {
            // Every rd writes into the same first entry, so with several records the last one's
            // state and rate are kept.
            Element rd = rds.get(i);
            String iRetCode = rd.getChildText("iRetCode");// 业务层错误代码
            String iRetMsg = rd.getChildText("iRetMsg");
            String result = rd.getChildText("Result");
            String rate = rd.getChildTextTrim("Rate");
            // The returned rate is divided by 1000000 and cut down to five decimals. For example,
            // "2750000" becomes 2.75000, and "1234567" becomes 1.23456. A non-numeric rate throws
            // NumberFormatException.
            if (StringUtils.isNotEmpty(rate)) {
                BigDecimal rateBig = new BigDecimal(rate);
                // 银行返回的利率放大了1000000倍
                BigDecimal divide = rateBig.divide(new BigDecimal("1000000"), 5, BigDecimal.ROUND_DOWN);
                curAndFixedInfo.setRate(divide.toString());
            }
            // Only Result "7" counts as submitted. Codes 6 and 8 mark failure, and any other code,
            // including a missing Result, stays UNKNOWN. The bank's iRetCode and iRetMsg are kept
            // in every case.
            if ("7".equalsIgnoreCase(result))
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUBMITED, "", iRetCode, iRetMsg);
            else if ("6".equalsIgnoreCase(result) || "8".equalsIgnoreCase(result))
                // 6 被银行拒绝  8	指令被授权拒绝
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.FAIL, "", iRetCode, iRetMsg);
            else
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, "", iRetCode, iRetMsg);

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
        // The business code goes both into the root element built by pack and into the message
        // head.
        return "DQCKKL";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

}
