/*
 * Queries the front for per-payee salary results and writes them onto the stored payments. pack
 * builds a request from the first payment, recv removes the frame, and parse checks the head.
 * parse then reads records from the body or through getFile and matches each record to a payment.
 * A non-success head makes every payment UNKNOWN; payments that no record matches keep their
 * state.
 */
package kd.ebg.aqap.banks.jlb.cms.services.payment.salary;

import java.io.InputStream;
import java.net.Socket;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jlb.cms.services.Common;
import kd.ebg.aqap.banks.jlb.cms.services.Constants;
import kd.ebg.aqap.banks.jlb.cms.services.JLBUtils;
import kd.ebg.aqap.banks.jlb.cms.services.Packer;
import kd.ebg.aqap.banks.jlb.cms.services.Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 代发工资明细查询（200201）：按代发时银行返回的流水号（serial_no）和批次号查询每个收款人的结果。
 * 明细在 serial_record 中（file_flag=0）或在前置机文件中（file_flag=1，用 get 指令取回），
 * 每条记录字段为 ACNO|CUR_CODE|ACNAME|AMT|STAT|ERR_MSG|，STAT：0-成功，1-失败，2-处理中。
 */
public class QrySalPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QrySalPaymentImpl.class);

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Only the first payment is read, so all payments passed in must share the paying account,
        // bank batch id and serial. An empty list throws IndexOutOfBoundsException.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        Element root = Packer.createCommonHead(Constants.CODE_SalaryDetail, Sequence.genSequence(), "0");
        Element body = root.getChild("body");
        JDomUtils.addChild(body, "pay_acno", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "batch_no", paymentInfo.getBankBatchSeqId());
        // qry_serial_no comes from the payment's system field JLBUtils.SERIAL_NO; JlbCmsTest sets
        // it as "serial_no" on a payment it builds by hand.
        JDomUtils.addChild(body, "qry_serial_no", PaymentInfoSysFiled.get(paymentInfo, JLBUtils.SERIAL_NO));
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
        // The length prefix counts bytes in the same charset the XML is rendered in, so multi-byte
        // payee names make it larger than the character count.
        return Common.createCommonMsg(xmlStr);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseMsg) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // recv has already removed the frame head, so responseMsg starts at the XML.
        Element root = JDomUtils.string2Root(responseMsg, RequestContextUtils.getCharset());
        Element head = root.getChild("head");
        BankResponse response = Common.parseBankResponse(head);
        // 查询失败不代表代发失败，状态置为未知
        if (!"0_0000".equals(response.getResponseCode())) {
            // Every payment in the request is marked UNKNOWN and keeps the head's code and
            // message. JlbCmsTest expects "9_" plus the front's not-found code here.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "QrySalPaymentImpl_0", "ebg-aqap-banks-jlb-cms", new Object[0]),
                    response.getResponseCode(), response.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        Element body = root.getChild("body");
        // A missing body or count, or a non-numeric count, throws before any payment is changed.
        int recordNum = Integer.parseInt(body.getChildTextTrim(Constants.XML_record_num));
        int fieldNum = Integer.parseInt(body.getChildTextTrim(Constants.XML_field_num));
        // A file_flag of "1" in the response head means the records are in a front file named by
        // file_name. Any other value means they are read from serial_record.
        String content = "1".equals(head.getChildTextTrim(Constants.XML_file_flag))
                ? getFile(body.getChildTextTrim(Constants.XML_file_name))
                : body.getChildText(Constants.XML_serial_record);
        // Line breaks are removed so a file's lines join into one '|' stream. Limit -1 keeps empty
        // fields, so "a|CNY|n|1.00|0||" splits into 7 items, including an empty ERR_MSG.
        String[] fields = content.replace("\r", "").replace("\n", "").split("\\|", -1);
        String batchNo = body.getChildTextTrim("batch_no");
        // Record i starts at i*fieldNum, and a record whose fields run short is not read. With
        // fieldNum 6 and 13 items, records 0 and 1 are read (12 ≤ 13) but a third is not (18 >
        // 13).
        for (int i = 0; i < recordNum && (i + 1) * fieldNum <= fields.length; i++) {
            int at = i * fieldNum;
            // Offsets 0, 2 and 3 are ACNO, ACNAME and AMT. These, together with the response's
            // batch_no, select the payment; a record with no match is skipped.
            PaymentInfo info = Parser.findPaymentInfo(paymentInfos, batchNo, fields[at], fields[at + 2], fields[at + 3]);
            if (info == null) {
                continue;
            }
            String stat = fields[at + 4];
            String msg = fields[at + 5];
            if ("0".equals(stat)) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS,
                        ResManager.loadKDString("交易成功", "QrySalPaymentImpl_1", "ebg-aqap-banks-jlb-cms", new Object[0]), stat, msg);
            } else if ("1".equals(stat)) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "QrySalPaymentImpl_2", "ebg-aqap-banks-jlb-cms", new Object[0]), stat, msg);
            } else if ("2".equals(stat)) {
                // A payment still in process stays SUBMITED, the state it had before the query.
                EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中", "QrySalPaymentImpl_3", "ebg-aqap-banks-jlb-cms", new Object[0]), stat, msg);
            } else {
                EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "QrySalPaymentImpl_0", "ebg-aqap-banks-jlb-cms", new Object[0]), stat, msg);
            }
        }
        // Returns every payment in the request, including any that no record matched.
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * Fetches a result file from the front with the "get" command over the file channel.
     */
    private String getFile(String fileName) {
        // The get command goes over a separate socket, which finally closes whether the fetch
        // returns or throws.
        Socket socket = JLBUtils.getSocket();
        try {
            String resp = JLBUtils.sendAndRevMsg(socket, JLBUtils.getFileContent("get " + fileName, false), logger);
            // A null reply, or one that JLBUtils.getCTReturnState rejects, fails the whole parse.
            if (resp == null || !JLBUtils.getCTReturnState(resp)) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("get命令失败，银行返回响应为：%s。", "QrySalPaymentImpl_4", "ebg-aqap-banks-jlb-cms", new Object[0]), resp));
            }
            return JLBUtils.getCTReturnContent(resp);
        } finally {
            JLBUtils.closeSocket(socket, logger);
        }
    }

    @Override
    public String recv(InputStream inputStream) {
        // Removes the 12-character frame head so parse sees the XML; an empty reply becomes "".
        return Common.parseRecvMsg(super.recv(inputStream));
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return Constants.CODE_SalaryDetail;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资明细查询200201交易", "QrySalPaymentImpl_5", "ebg-aqap-banks-jlb-cms", new Object[0]);
    }
}
