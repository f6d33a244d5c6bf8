package kd.ebg.aqap.banks.icbc.cmp.service;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.ICBC_CMP_FailErrorCodes;
import kd.ebg.aqap.banks.icbc.cmp.service.utils.ZipUtils;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Reads the answer to an ICBC payment instruction (PAYENT, PAYPER, PAYPERCOL, GCOLDIS): the head
 * says whether the packet was taken, each rd whether its record was.
 */
public class ICBC_CMP_PayParser {

    /** Mark of the gateway's payments in the bank's Ref field (read back by the detail query). */
    public static final String REF_PREFIX = "KD_";

    public static String getRef(String bankDetailSeqId) {
        return REF_PREFIX + (bankDetailSeqId == null ? "" : bankDetailSeqId);
    }

    public static void parsePay(List<PaymentInfo> paymentInfos, String responseStr) {
        parse(paymentInfos, responseStr, false);
    }

    /**
     * The answer of a new (compressed) interface: the rd records come zipped in out/zip.
     */
    public static void parsePayNew(List<PaymentInfo> paymentInfos, String responseStr) {
        parse(paymentInfos, responseStr, true);
    }

    private static void parse(List<PaymentInfo> paymentInfos, String responseStr, boolean zip) {
        Element root = JDomUtils.string2Root(ICBC_CMP_Parser.decodeRsp(responseStr, true), charset());
        Element eb = root.getChild("eb");
        BankResponse head = ICBC_CMP_Parser.parseHeader(eb.getChild("pub"));
        if (!"0".equals(head.getResponseCode())) {
            // A packet the bank refused for a reason that proves nothing was booked fails;
            // anything else stays unknown until the status query.
            PaymentState state = ICBC_CMP_FailErrorCodes.isFailed(head.getResponseCode()) ? PaymentState.FAIL : PaymentState.UNKNOWN;
            EBGBusinessUtils.setPaymentState(paymentInfos, state, String.format(ResManager.loadKDString("银行返回：%s",
                    "ICBC_CMP_PayParser_0", "ebg-aqap-banks-icbc-cmp"), head.getBankMsg()),
                    head.getResponseCode(), head.getResponseMessage());
            return;
        }
        List<Element> rds = records(eb.getChild("out"), zip);
        for (PaymentInfo info : paymentInfos) {
            Element rd = findRecord(rds, info);
            String retCode = rd == null ? "" : StrUtil.trim(rd.getChildTextTrim("iRetCode"));
            String retMsg = rd == null ? "" : rd.getChildTextTrim("iRetMsg");
            if (rd != null && !StrUtil.isEmpty(rd.getChildTextTrim("OrderNo"))) {
                info.setBankSerialNo(rd.getChildTextTrim("OrderNo"));
            }
            if (StrUtil.isEmpty(retCode) || "0".equals(retCode)) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, ResManager.loadKDString("提交成功,等待银行处理",
                        "ICBC_CMP_PayParser_1", "ebg-aqap-banks-icbc-cmp"), head.getResponseCode(), head.getResponseMessage());
            } else if (ICBC_CMP_FailErrorCodes.isFailed(retCode)) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, retMsg, retCode, retMsg);
            } else {
                EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, retMsg, retCode, retMsg);
            }
        }
    }

    /**
     * The rd records of out, unzipped from out/zip when the interface compresses them.
     */
    static List<Element> records(Element out, boolean zip) {
        List<Element> rds = new ArrayList<>(16);
        if (out == null) {
            return rds;
        }
        rds.addAll(out.getChildren("rd"));
        String zipped = out.getChildTextTrim("zip");
        if (zip && !StrUtil.isEmpty(zipped)) {
            try {
                String charset = charset();
                String plain = new String(ZipUtils.unBase64andUnzip(zipped), Charset.forName(charset));
                Element wrapper = JDomUtils.string2Root("<?xml version=\"1.0\" encoding=\"" + charset + "\"?><rds>" + plain + "</rds>", charset);
                for (Element rd : wrapper.getChildren("rd")) {
                    rds.add(rd.clone());
                }
            } catch (IOException e) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解压银行返回的记录失败。",
                        "ICBC_CMP_PayParser_2", "ebg-aqap-banks-icbc-cmp"), e);
            }
        }
        return rds;
    }

    /**
     * The record of a payment: its ERPSqn (or iSeqno) is the payment's bank detail sequence id.
     */
    static Element findRecord(List<Element> rds, PaymentInfo info) {
        String id = info.getBankDetailSeqId();
        for (Element rd : rds) {
            if (id != null && (id.equals(rd.getChildTextTrim("ERPSqn")) || id.equals(rd.getChildTextTrim("iSeqno")))) {
                return rd;
            }
        }
        return null;
    }

    static String charset() {
        EBContext context = EBContext.getContext();
        String charset = context == null ? null : context.getCharsetName();
        return StrUtil.isEmpty(charset) ? "GBK" : charset;
    }
}
