/*
 * Asks the bank for the outcome of a batch salary payment in two XML round trips and writes a
 * state onto each PaymentInfo. pack builds a 200100 list request covering the submit day of the
 * first payment. parse finds the list row whose batch id equals that payment's bank batch sequence
 * id and takes its serial number. It then sends a 200201 detail request through BatchQueryHelper
 * and hands the reply to parse200201. Both replies carry a head with a response code and
 * file_flag, and pipe-delimited records that come inline or from a downloaded file and are split
 * by parseMFS. Only the first element of the list supplies the date and batch keys.
 */
package kd.ebg.aqap.banks.jjccb.cmp.services.payment.salary;

import java.io.InputStream;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jjccb.cmp.services.util.Common;
import kd.ebg.aqap.banks.jjccb.cmp.services.util.FileDownloadUtil;
import kd.ebg.aqap.banks.jjccb.cmp.services.util.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    private EBGLogger log = EBGLogger.getInstance().getLogger(QueryPayImpl.class);

    @Override
    public int getBatchSize() {
        // Value reported to the base class as this query's batch size; how it is applied is
        // decided there.
        return 200;
    }

    /**
     * 组装请求报文，报文格式为xml
     * 批量代发结果查询
     */
    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // 200100 is the batch-result list query; its reply only yields the serial number needed
        // for the 200201 detail query sent later from parse.
        String tr_code = "200100";
        Element ap = Packer.createCommonHead(tr_code, Sequence.genSequence(), "0");
        Element body = ap.getChild("body");
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

        // Start and end date are both the first payment's submit-success day, so the query spans
        // one calendar day; the list must be non-empty and that time non-null, or get(0) or format
        // throws.
        String date = paymentInfos.get(0).getSubmitSuccessTime()
                .format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        JDomUtils.addChild(body, "start_date", date);
        JDomUtils.addChild(body, "end_date", date);
        String xmlMsg = JDomUtils.root2StringWithoutXMLDecAndPrettyFormat(ap, RequestContextUtils.getCharset());
        return Common.createCommonMsg(xmlMsg);
    }

    /**
     * 解析返回报文，并组装对象EBBankPayResponse
     * 批量代发结果查询
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        Element ap = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element head = ap.getChild("head");
        BankResponse bankResponse = Common.parseBankResponse(head);
        // Any code other than 0_0000 marks every payment UNKNOWN with the bank's code and message
        // and returns without reading the body.
        if (!"0_0000".equals(bankResponse.getResponseCode())) {
            // 0_0000表示明细正常，否则明细无法查询
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "",
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
        }              
        Element body = ap.getChild("body");
        String record_num = body.getChildTextTrim("record_num");
        String field_num = body.getChildTextTrim("field_num");
        // A missing record_num or field_num leaves -1; a missing record_num then reaches the throw
        // below, and a missing field_num makes parseMFS return no rows. A non-numeric value makes
        // parseInt throw NumberFormatException.
        int recordNum = -1;
        if (!StringUtils.isEmpty(record_num)) {
            recordNum = Integer.parseInt(record_num);
        }
        int fieldNum = -1;
        if (!StringUtils.isEmpty(field_num)) {
            fieldNum = Integer.parseInt(field_num);
        }

        // An empty result is raised as a service exception instead of being mapped to a payment
        // state, so no state is written.
        if (recordNum <= 0) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("本次查询返回记录为空。", "QueryPayImpl_5", "ebg-aqap-banks-jjccb-cmp",  new Object[0]));
        }
        // file_flag is read from the head, not the body. With "1" the records sit in a file named
        // by body file_name and fetched by FileDownloadUtil, and any failure is rethrown as a
        // service exception with the cause kept; otherwise they are inline in serial_record.
        String file_flag = head.getChildTextTrim("file_flag");
        String serial_record = "";
        if ("1".equals(file_flag)) {
            log.info("本次批量代发结果查询返回'文件'");
            String file_name = body.getChildTextTrim("file_name");
            try {
                serial_record = new FileDownloadUtil().doBiz(file_name);
            } catch (Exception e) {
                log.error("从示例代理程序获取批量代发结果查询文件发生异常", e);
                throw EBExceiptionUtil.serviceException(
                        ResManager.loadKDString("[批量代发结果查询]获取文件失败。", "QueryPayImpl_6", "ebg-aqap-banks-jjccb-cmp", new Object[0]),
                        e);
            }

        } else {
            serial_record = body.getChildTextTrim("serial_record");
        }
        // Column 0 is the serial number and column 1 the batch id, so fieldNum must be at least 2
        // for r[1] to exist.
        String[][] mfs = parseMFS(serial_record, recordNum, fieldNum);
        String serial_no = "";
        for (int i = 0; i < mfs.length; i++) {
            String[] r = mfs[i];
            String batchNo = r[1];
            // The first matching row wins; getBankBatchSeqId of the first payment must be
            // non-null, since equals is called on it.
            if (paymentInfos.get(0).getBankBatchSeqId().equals(batchNo)) {
                serial_no = r[0];
                break;
            }
        }
        // With no matching row, every payment goes UNKNOWN with a message naming the batch id, and
        // no detail request is sent.
        if (StringUtils.isEmpty(serial_no)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("根据批次号:%1$s在银行响应报文中未找到对应的银行流水号。", "QueryPayImpl_10", "ebg-aqap-banks-jjccb-cmp", new Object[0]), paymentInfos.get(0).getBankBatchSeqId()),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
        }
        // The detail query runs synchronously inside parse, so one parse call makes a second round
        // trip to the bank.
        String requestStr = pack200201(paymentInfos, serial_no);
        String response = BatchQueryHelper.sendAndReceive(requestStr);
        return parse200201(paymentInfos, response);
    }

    /**
     * Detail pass: same head check, record-count rule and file-or-inline choice as parse. Each
     * record is then matched to a payment, and its status code is mapped to a PaymentState.
     */
    private EBBankPayResponse parse200201(List<PaymentInfo> paymentInfos, String response) {
        Element ap = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        Element head = ap.getChild("head");
        BankResponse bankResponse = Common.parseBankResponse(head);
        if (!"0_0000".equals(bankResponse.getResponseCode())) {
            // 0_0000表示明细正常，否则明细无法查询
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "",
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        Element body = ap.getChild("body");
        String record_num = body.getChildTextTrim("record_num");
        String field_num = body.getChildTextTrim("field_num");
        int recordNum = -1;
        if (!StringUtils.isEmpty(record_num)) {
            recordNum = Integer.parseInt(record_num);
        }
        int fieldNum = -1;
        if (!StringUtils.isEmpty(field_num)) {
            fieldNum = Integer.parseInt(field_num);
        }

        if (recordNum <= 0) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("本次查询返回记录为空。", "QueryPayImpl_5", "ebg-aqap-banks-jjccb-cmp",  new Object[0]));
        }
        String file_flag = head.getChildTextTrim("file_flag");
        String serial_record = "";
        if ("1".equals(file_flag)) {
            log.info("本次批量代发结果明细查询返回'文件'");
            String file_name = body.getChildTextTrim("file_name");
            try {
                serial_record = new FileDownloadUtil().doBiz(file_name);
            } catch (Exception e) {
                log.error("从示例代理程序获取批量代发结果明细查询文件发生异常", e);
                throw EBExceiptionUtil.serviceException(
                        ResManager.loadKDString("[批量转账结果明细查询]获取文件失败。", "QueryPayImpl_9", "ebg-aqap-banks-jjccb-cmp", new Object[0]),
                        e);
            }

        } else {
            serial_record = body.getChildTextTrim("serial_record");
        }
        // Rows are read at fixed positions up to index 11, so fieldNum must be at least 12 for
        // every column read below to exist.
        String[][] mfs = parseMFS(serial_record, recordNum, fieldNum);
        // Records with no matching payment are skipped, and payments with no matching record keep
        // their earlier state; with three payments and two matched records, the third is left as
        // it was.
        for (int i = 0; i < mfs.length; i++) {

            // 收款账号
            String ACNO = mfs[i][1];
            // 收款人
            String ACNAME = mfs[i][3];
            // 交易金额
            String AMT = mfs[i][5];
            // 摘要(记账描述)
            String SUMMARY = mfs[i][6];
            // 交易状态(1:受理成功;3:待处理;5:失败;8:成功)
            String STAT = mfs[i][9];
            // 错误信息
            String ERR_MSG = mfs[i][10];
            // 批量交易流水号(唯一标识---批次号)
            String BATCH_NO = mfs[i][11];

            PaymentInfo payInfo = findPaymentInfo(paymentInfos, BATCH_NO, ACNO, ACNAME, AMT);
            if (null != payInfo) {
                // Status 8 maps to SUCCESS, 5 to FAIL with the bank's error text, 1 or 3 to
                // SUBMITED, and any other value, empty included, to UNKNOWN.
                if ("8".equals(STAT)) {
                    EBGBusinessUtils.setPaymentState(payInfo, PaymentState.SUCCESS,
                            ResManager.loadKDString("交易成功", "QueryPayImpl_1", "ebg-aqap-banks-jjccb-cmp", new Object[0]), STAT,
                            ResManager.loadKDString("交易成功", "QueryPayImpl_1", "ebg-aqap-banks-jjccb-cmp", new Object[0]));
                } else if ("5".equals(STAT)) {
                    EBGBusinessUtils.setPaymentState(payInfo, PaymentState.FAIL,
                            ResManager.loadKDString("交易失败", "QueryPayImpl_2", "ebg-aqap-banks-jjccb-cmp", new Object[0]), STAT,
                            ERR_MSG);
                } else if ("1".equals(STAT)||"3".equals(STAT)) {
                    EBGBusinessUtils.setPaymentState(payInfo, PaymentState.SUBMITED,
                            ResManager.loadKDString("银行处理中", "QueryPayImpl_3", "ebg-aqap-banks-jjccb-cmp", new Object[0]), STAT,
                            ERR_MSG);
                } else {
                    EBGBusinessUtils.setPaymentState(payInfo, PaymentState.UNKNOWN,
                            ResManager.loadKDString("交易结果未知", "QueryPayImpl_0", "ebg-aqap-banks-jjccb-cmp", new Object[0]), STAT,
                            ERR_MSG);
                }
            }
        }
        return new EBBankPayResponse(paymentInfos);

    }

    /**
     * Returns the first payment whose payee account, payee name and amount equal the record's,
     * provided the record's batch number equals the first payment's package id. That batch check
     * uses the first element rather than the loop element, so a mismatch yields null for the
     * record. Amount is compared as text from BigDecimal.toPlainString, so 100.00 matches "100.00"
     * but not "100" or "100.0".
     */
    private PaymentInfo findPaymentInfo(List<PaymentInfo> infos, String BATCH_NO, String ACNO, String ACNAME,
                                        String AMT) {

        // 使用批次号、收款账号、收款人和金额找paymentInfo信息
        String packageId = infos.get(0).getPackageId();

        for (PaymentInfo pay : infos) {
            if (packageId.equals(BATCH_NO) && pay.getIncomeAccNo().equals(ACNO) && pay.getIncomeAccName().equals(ACNAME)
                    && pay.getAmount().toPlainString().equals(AMT)) {
                return pay;
            }
        }
        return null;
    }

    /**
     * Builds the 200201 detail request keyed by submit day (tr_acdt), the serial number taken from
     * the list reply, and the first payment's bank batch sequence id.
     */
    private String pack200201(List<PaymentInfo> paymentInfos, String serial_no) {
        String tr_code = "200201";
        Element ap = Packer.createCommonHead(tr_code, Sequence.genSequence(), "");
        Element body = ap.getChild("body");
        String date = paymentInfos.get(0).getSubmitSuccessTime()
                .format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        JDomUtils.addChild(body, "tr_acdt", date);
        JDomUtils.addChild(body, "serial_no", serial_no);
        JDomUtils.addChild(body, "batch_no", paymentInfos.get(0).getBankBatchSeqId());

        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, RequestContextUtils.getCharset());
        return Common.createCommonMsg(xmlMsg);
    }

    /**
     * 整理返回过来的批量查询的报文
     * 
     * 根据 "|" 分割并整理成二维数组，跳过首行的fieldNum个字段，
     * 之后每fieldNum个字段为一条记录
     */
    private String[][] parseMFS(String content, int recordNum, int fieldNum) {
        String[] allRecord = StringUtils.split(content, "|");
        // Integer division drops trailing tokens that do not fill a record, and the minus one
        // discounts the header. Example: fieldNum 3 and 9 tokens give available 9/3-1 = 2; with
        // recordNum 5, rows is 2, row 0 takes tokens 3 to 5 and row 1 tokens 6 to 8. A null split
        // result or a non-positive fieldNum gives zero rows.
        int available = (allRecord == null || fieldNum <= 0) ? 0 : allRecord.length / fieldNum - 1;
        int rows = Math.max(0, Math.min(recordNum, available));
        // Math.max keeps the column count non-negative, since an absent field_num leaves fieldNum
        // at -1 and a negative array size would throw.
        String[][] r = new String[rows][Math.max(fieldNum, 0)];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < fieldNum; j++) {
                r[i][j] = allRecord[(i + 1) * fieldNum + j];
            }
        }
        return r;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public String recv(InputStream inputStream) {
        // The base class reads the stream to text, and Common.parseRecvMsg then processes that
        // text before it is returned.
        return Common.parseRecvMsg(super.recv(inputStream));
    }

}
