/*
 * Reads the bank's XML reply to a batch payment status query and writes a state onto every
 * PaymentInfo in the batch. parseQueryPay checks the header response code first, then the statusId
 * block inside xDataBody. Only when both report "0" does it pass the batchTransfers fileContent
 * text to parseFileContent, which sets each payment on its own. Error paths mark the whole batch
 * UNKNOWN, except header code E1602, which marks it FAIL. The array is changed in place and then
 * wrapped in the returned EBBankPayResponse.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment.batch;

import com.google.common.collect.Lists;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.services.Parser;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayParser {
    /**
     * Only parseFileContent uses this logger, to record lines it cannot parse.
     */
    private static EBGLogger log = EBGLogger.getInstance().getLogger(QueryPayParser.class);

    /**
     * States are set directly on the given PaymentInfo objects, and the returned response is built
     * from those same objects.
     */
    public static EBBankPayResponse parseQueryPay(
            PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        try {
            String encoding = RequestContextUtils.getCharset();
            Element root = JDomUtils.string2Root(rspStr, encoding);
            BankResponse bankResponse = Parser.parseResponse(root);
            // A non-"0" header code means the query itself did not succeed. E1602 is taken as a
            // definite failure for every payment, and any other code leaves the outcome unknown.
            if (!"0".equalsIgnoreCase(bankResponse.getResponseCode())) {
                if ("E1602".equalsIgnoreCase(bankResponse.getResponseCode())) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QueryPayParser_0", "ebg-aqap-banks-cmbc-dc", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                }
            } else {
                // If xDataBody is absent, getChild on null throws NullPointerException. The outer
                // catch then turns that into UNKNOWN for the whole batch.
                Element xDataBody = root.getChild("xDataBody");
                Element statusId = xDataBody.getChild("statusId");
                if (null == statusId) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回的statusId节点为空。", "QueryPayParser_1", "ebg-aqap-banks-cmbc-dc", new Object[0]), "", "");
                } else {
                    String statusCode = ParserUtils.checkUnNullableElement(statusId, "statusCode");
                    String statusSeverity = statusId.getChildTextTrim("statusSeverity");
                    String statusErrMsg = statusId.getChildTextTrim("statusErrMsg");
                    // Severity is prefixed to the error text when present. For example, severity
                    // "W" and message "busy" give "Wbusy", while an empty severity leaves just the
                    // error text.
                    String msg = statusErrMsg;
                    if (!StringUtils.isEmpty(statusSeverity)) {
                        msg = statusSeverity + statusErrMsg;
                    }
                    // A non-"0" statusCode returns at once with every payment UNKNOWN, so
                    // batchTransfers is never read.
                    if (!"0".equalsIgnoreCase(statusCode)) {
                        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", statusCode, msg);
                        return new EBBankPayResponse(Lists.newArrayList(paymentInfos));
                    }

                    // 得到响应报文xDataBody中的batchTransfers确认各笔支付相关结果
                    Element batchTransfers = xDataBody.getChild("batchTransfers");
                    // A missing batchTransfers marks the batch UNKNOWN, and the null check below
                    // then skips file parsing.
                    if (null == batchTransfers) {
                        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回的batchTransfers节点不存在。", "QueryPayParser_2", "ebg-aqap-banks-cmbc-dc", new Object[0]), "", "");
                    }
                    if (batchTransfers != null) {
                        String fileContent = batchTransfers.getChildTextTrim("fileContent");
                        // An empty or missing fileContent leaves payment states exactly as they
                        // were before this call; only non-empty text reaches parseFileContent.
                        if (StringUtils.isNotEmpty(fileContent)) {
                            parseFileContent(paymentInfos, fileContent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the steps above ends here, including XML parsing errors, missing
            // nodes and whatever the helper calls throw. The whole batch is marked UNKNOWN, with
            // the exception message placed in the text.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("交易结果解析出错:%s。", "QueryPayParser_13", "ebg-aqap-banks-cmbc-dc", new Object[0]), e.getMessage()), "", "");
        }
        return new EBBankPayResponse(Lists.newArrayList(paymentInfos));
    }

    /*
     * 解析fileContent中各笔交易的状态：行以"^"分隔，字段以"|"分隔
     */
    private static void parseFileContent(PaymentInfo[] paymentInfos, String fileContent) {
        if (StringUtils.isEmpty(fileContent)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行未返回各笔交易状态的节点<fileContent>信息，需要联系银行。", "QueryPayParser_4", "ebg-aqap-banks-cmbc-dc", new Object[0]), "", "");
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行未返回该笔流水交易结果信息。", "QueryPayParser_5", "ebg-aqap-banks-cmbc-dc", new Object[0]), "", "");
            String LINE_SEP = "^";
            String[] lines = StringUtils.split(fileContent, LINE_SEP);
            for (int i = 0; i <= lines.length - 1; i++) {
                if (!StringUtils.isEmpty(lines[i])) {
                    try {
                        String FILED_SEP = "|";
                        String[] fields = StringUtils.split(lines[i], FILED_SEP);
                        // Field 0 selects the payment through selectPaymentInfo, and a line that
                        // matches no payment is ignored. Field 8 is the bank status and field 9
                        // its message; both are stored raw before the mapping below.
                        PaymentInfo info = EBGBusinessUtils.selectPaymentInfo(paymentInfos, fields[0]);
                        if (null != info) {
                            String txCode = fields[8];
                            info.setBankStatus(fields[8]);
                            info.setBankMsg(fields[9]);
                            // "1" maps to SUCCESS, "2" to FAIL and anything else to UNKNOWN. For
                            // example, a line whose field 8 is "2" marks its payment FAIL with
                            // code "2".
                            if ("1".equalsIgnoreCase(txCode)) {
                                EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayParser_6", "ebg-aqap-banks-cmbc-dc", new Object[0]), txCode, ResManager.loadKDString("成功", "QueryPayParser_7", "ebg-aqap-banks-cmbc-dc", new Object[0]));
                            } else if ("2".equalsIgnoreCase(txCode)) {
                                EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_8", "ebg-aqap-banks-cmbc-dc", new Object[0]), txCode, ResManager.loadKDString("失败", "QueryPayParser_9", "ebg-aqap-banks-cmbc-dc", new Object[0]));
                            } else {
                                EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "QueryPayParser_10", "ebg-aqap-banks-cmbc-dc", new Object[0]), txCode, ResManager.loadKDString("银行返回了未知的状态。", "QueryPayParser_11", "ebg-aqap-banks-cmbc-dc", new Object[0]));
                            }
                        }
                    } catch (Exception e) {
                        // A line with fewer than ten fields throws ArrayIndexOutOfBoundsException
                        // above. The line is logged with its 1-based number and the loop moves on,
                        // so one bad line does not stop the others.
                        log.error("解析第[" + (i + 1) + "]行数据出错。待解析数据：" + lines[i], e);
                    }
                }
            }
        }
    }
}
