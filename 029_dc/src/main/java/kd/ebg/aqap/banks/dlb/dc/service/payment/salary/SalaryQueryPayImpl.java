/*
 * Queries the result of a salary batch of up to 1000 payments and sets a state on each payment
 * that a returned record matches. pack() keys the query on the first payment only: its serial_no
 * system field, bank batch sequence id and submit date, plus the cmsCorpNo bank parameter. parse()
 * checks the head, then takes the records either inline from serial_record or from a file fetched
 * by ProxyQryResultDownload when file_flag is "1". It splits them on "|", reads fixed offsets per
 * record, and matches each record to a payment with DLBUtils.findPaymentInfo. Payments with no
 * matching record keep the state they had.
 */
package kd.ebg.aqap.banks.dlb.dc.service.payment.salary;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dlb.dc.service.proxy.ProxyQryResultDownload;
import kd.ebg.aqap.banks.dlb.dc.utils.DLBUtils;
import kd.ebg.aqap.banks.dlb.dc.utils.DLB_DC_Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class SalaryQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SalaryQueryPayImpl.class);

    @Override
    public int getBatchSize() {
        return 1000;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        Element ap = DLB_DC_Packer.builedHead("416B200201", Sequence.genSequence());
        Element body = JDomUtils.addChild(ap, "body");
        // Only the first payment's fields go into the query; the rest of the list is used just for
        // matching in parse().
        String serial_no = PaymentInfoSysFiled.get(paymentInfos.get(0), "serial_no");
        LocalDateTime submitSuccessTime = paymentInfos.get(0).getSubmitSuccessTime();
        // An empty serial_no or a missing submit time raises a pay-unknown exception before any
        // message is built.
        if (StringUtils.isEmpty(serial_no)) {
            throw EBExceiptionUtil.payUnknownException(ResManager.loadKDString("批量流水号serial_no为空。", "SalaryQueryPayImpl_3", "ebg-aqap-banks-dlb-dc", new Object[0]));
        }
        if (submitSuccessTime == null) {
            throw EBExceiptionUtil.payUnknownException(ResManager.loadKDString("交易时间tr_acdt为空。", "SalaryQueryPayImpl_4", "ebg-aqap-banks-dlb-dc", new Object[0]));
        }
        JDomUtils.addChild(body, "batch_no", paymentInfos.get(0).getBankBatchSeqId());
        JDomUtils.addChild(body, "serial_no", serial_no);
        JDomUtils.addChild(body, "cms_corp_no", RequestContextUtils.getBankParameterValue("cmsCorpNo"));
        // BASIC_ISO_DATE on a LocalDateTime gives yyyyMMdd with no offset part, the same
        // eight-digit form the individual query builds by hand.
        JDomUtils.addChild(body, "tr_acdt", submitSuccessTime.format(DateTimeFormatter.BASIC_ISO_DATE));
        // Unlike the individual query's fixed UTF-8, the charset comes from the request context.
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(ap, RequestContextUtils.getCharset());
        return DLBUtils.forStringLengthByte(xmlStr);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String s) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(s.substring(12), encoding);

        Element head = root.getChild("head");
        String succ_flag = head.getChildTextTrim("succ_flag");
        String ret_code = head.getChildTextTrim("ret_code");
        String ret_info = head.getChildTextTrim("ret_info");
        String mergeCode = succ_flag + "_" + ret_code;
        // Only "0_0000" means the query succeeded; otherwise every payment is set to UNKNOWN and
        // parse returns at once.
        if (!"0_0000".equalsIgnoreCase(mergeCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    "",
                    mergeCode, ret_info);
            return new EBBankPayResponse(paymentInfos);
        }
        String file_flag = head.getChildTextTrim("file_flag");
        logger.info("返回file_flag:为" + file_flag);
        Element body = root.getChild("body");
        String record_num = body.getChildTextTrim("record_num");
        String field_num = body.getChildTextTrim("field_num");
        // A record count of "0" gives no per-payment results, so the whole batch is set to
        // UNKNOWN.
        if ("0".equals(record_num)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知,银行返回的记录数为0，无法确定交易状态", "SalaryQueryPayImpl_1", "ebg-aqap-banks-dlb-dc", new Object[0]),
                    "", "");
            return new EBBankPayResponse(paymentInfos);
        }
        String data;
        // file_flag "1" means the records are in a file named in the body, which is downloaded;
        // any other value reads them from serial_record.
        if ("1".equalsIgnoreCase(file_flag)) {
            ProxyQryResultDownload proxyDownload = new ProxyQryResultDownload();
            String file_name = body.getChildTextTrim("file_name");
            data = proxyDownload.doBiz(file_name);
        } else {
            data = body.getChildTextTrim("serial_record");
        }
        // Record i, counting from 1, starts at index i*fieldNum, so the first fieldNum items are
        // skipped. Within a record, offsets 1, 3, 5, 9, 10 and 11 hold card, name, amount, stat,
        // error text and batch number. With fieldNum 12, record 2 reads stat at 33 and batch at
        // 35. The array needs at least recordNum*fieldNum+12 items, or indexing throws.
        String[] content = StringUtils.split(data, "|");
        // A missing or non-numeric record_num or field_num makes parseInt throw
        // NumberFormatException.
        int recordNum = Integer.parseInt(record_num);
        int fieldNum = Integer.parseInt(field_num);
        for (int i = 1; i <= recordNum; i++) {
            String STAT = content[i * fieldNum + 9];
            String BATCH_NO = content[i * fieldNum + 11];
            String CARD_NO = content[i * fieldNum + 1];
            String ACNAME = content[i * fieldNum + 3];
            String AMT = content[i * fieldNum + 5];
            String ERR_MSG = content[i * fieldNum + 10];
            logger.info("STAT:" + STAT + ",BATCH_NO:" + BATCH_NO + ",CARD_NO:" + CARD_NO + ",ACNAME:" + ACNAME + ",AMT:" + AMT + ",ERR_MSG:" + ERR_MSG);
            // A record matches by batch number, card, account name and amount; a record that
            // matches no payment is only logged.
            PaymentInfo payInfo = DLBUtils.findPaymentInfo(paymentInfos, BATCH_NO, CARD_NO, ACNAME, AMT);
            if (payInfo == null) {
                logger.info("未匹配到付款信息！");
            } else if ("6".equals(STAT)) {
                EBGBusinessUtils.setPaymentState(payInfo, PaymentState.FAIL,
                        "",
                        STAT, ERR_MSG);
            } else if ("9".equals(STAT)) {
                // On success the bank's error text is replaced by a fixed localized "success"
                // message; the other states keep ERR_MSG.
                EBGBusinessUtils.setPaymentState(payInfo, PaymentState.SUCCESS,
                        "",
                        STAT, ResManager.loadKDString("交易成功", "SalaryQueryPayImpl_2", "ebg-aqap-banks-dlb-dc", new Object[0]));
            } else if ("3".equals(STAT)) {
                EBGBusinessUtils.setPaymentState(payInfo, PaymentState.SUBMITED,
                        "",
                        STAT, ERR_MSG);
            } else {
                EBGBusinessUtils.setPaymentState(payInfo, PaymentState.UNKNOWN,
                        "",
                        STAT, ERR_MSG);
            }
        }
        // States were set on the request's own PaymentInfo objects, which the response wraps.
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        // Same code as the one put into the request head in pack().
        return "416B200201";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("工资代发查询", "SalaryQueryPayImpl_0", "ebg-aqap-banks-dlb-dc", new Object[0]);
    }
}
