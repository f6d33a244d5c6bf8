/*
 * Sends a batch of salary payments to the bank host and records the host's answer on each payment.
 * pack builds an XML request from the batch, then uploads a pipe-delimited detail file over one
 * socket by sending a put command, then the file text, then a quit command. After that it returns
 * the wrapped XML. recv passes what the parent class reads through Common.parseRecvMsg, and parse
 * reads the response head to set every record's serial number and state. Status follow-ups use
 * QrySalPaymentImpl.
 */
package kd.ebg.aqap.banks.jlb.cms.services.payment.salary;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jlb.cms.services.Common;
import kd.ebg.aqap.banks.jlb.cms.services.Constants;
import kd.ebg.aqap.banks.jlb.cms.services.JLBUtils;
import kd.ebg.aqap.banks.jlb.cms.services.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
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

public class SalaryPaymentImpl extends AbstractPayImpl implements IPay {
    /**
     * Header row of the detail file; its six pipe-terminated columns follow the same order the
     * loop in pack writes for each record.
     */
    private static final String BATCHFILEHEDAER = "ACNO|CUR_CODE|ACNAME|CARDFLAG|AMT|POSTSCRIPT|";

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SalaryPaymentImpl.class);

    @Override//批量代发笔数限制
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Query class used to follow up the payments this class submits.
        return QrySalPaymentImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Step1 :Payment request Packing
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String tr_code = Constants.CODE_Salary;
        Element root = Packer.createCommonHead(tr_code, Sequence.genSequence(), "0");
        Element body = root.getChild("body");
        JDomUtils.addChild(body, "batch_no", paymentInfo.getBankBatchSeqId());
        JDomUtils.addChild(body, "pay_acno", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "pay_cur_code", paymentInfo.getCurrency());
        JDomUtils.addChild(body, "pay_acname", paymentInfo.getAccName());
        //对话数据标志
        //0-1次对话完成交易(默认)
        //2-创建文件并提交
        //6-提交文件并处理
        //8-创建文件、处理、分批
        JDomUtils.addChild(body, "as_flag", "0");
        JDomUtils.addChild(body, "as_acno", "");
        //0=默认属性
        //1=货币
        //2=内卡
        //3=业务明细
        JDomUtils.addChild(body, "supply_item", "0");

        BigDecimal totalAmt = new BigDecimal("0.00");

        // The amt element is added empty here so it keeps its place before count, and its text is
        // filled in once the loop has summed the amounts.
        Element totalAmtElement = JDomUtils.addChild(body, "amt");
        JDomUtils.addChild(body, "count", String.valueOf(paymentInfos.size()));
        JDomUtils.addChild(body, "purpose", paymentInfo.getExplanation());
        JDomUtils.addChild(body, "postscript", paymentInfo.getExplanation());

        // The same name goes into the XML and the put command, so batch id B001 names the uploaded
        // file B001.txt in both.
        String fileName = paymentInfo.getBankBatchSeqId() + ".txt";
        JDomUtils.addChild(body, "file_name", fileName);

        StringBuilder fileTextBuffer = new StringBuilder();
        fileTextBuffer.append(BATCHFILEHEDAER);
        fileTextBuffer.append("\r\n");
        // Each record becomes one line, such as 6222xx|CNY|Name|0|100.00|wage|, and lines are
        // joined by CRLF with none after the last one.
        for (int i = 0; i < paymentInfos.size(); i++) {
            // The total adds unrounded amounts and is truncated only afterwards: for 10.129 and
            // 5.005 the lines show 10.12 and 5.00, but amt shows 15.13 (15.134 cut to two places).
            totalAmt = totalAmt.add(paymentInfos.get(i).getAmount());
            fileTextBuffer.append(paymentInfos.get(i).getIncomeAccNo() ).append( "|");
            fileTextBuffer.append(paymentInfos.get(i).getCurrency()).append( "|");
            fileTextBuffer.append(paymentInfos.get(i).getIncomeAccName()).append( "|");
            //2中卡/0折
            fileTextBuffer.append("0").append( "|");
            // ROUND_DOWN truncates to two decimals, so 10.129 is written as 10.12.
            fileTextBuffer.append(paymentInfos.get(i).getAmount().setScale(2, BigDecimal.ROUND_DOWN).toString()).append( "|");
            fileTextBuffer.append(paymentInfos.get(i).getExplanation()).append("|");
            if (i < paymentInfos.size() - 1) {
                fileTextBuffer.append("\r\n");
            }
        }
        totalAmtElement.setText(totalAmt.setScale(2, BigDecimal.ROUND_DOWN).toString());

        // The request is serialized now, before the upload, using the request charset and no XML
        // declaration.
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
        // The put command carries the file name, a literal 0 and the file text's length as
        // measured by JLBUtils.getStringAbusolteLength.
        String putFileCommand = "put " + fileName + " 0 " + JLBUtils.getStringAbusolteLength(fileTextBuffer.toString());
        String content = JLBUtils.getFileContent(putFileCommand, false);
        // One socket carries all three commands; each failed reply closes it and throws, so the
        // later steps and the XML return never happen.
        Socket socket = JLBUtils.getSocket();
        logger.info("发送CT指令:" + content);
        String resp = JLBUtils.sendAndRevMsg(socket, content, logger);
        logger.info("接收CT指令:" + resp);
        if (!JLBUtils.getCTReturnState(resp)) {
            JLBUtils.closeSocket(socket, logger);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("put命令失败，银行返回响应为：%s。", "SalaryPaymentImpl_5", "ebg-aqap-banks-jlb-cms", new Object[0]), resp));
        }

        // The second message is the file body itself, wrapped by getFileContent in the same way as
        // the put command.
        content = JLBUtils.getFileContent(fileTextBuffer.toString(), false);
        logger.info("发送CT指令:" + content);
        resp = JLBUtils.sendAndRevMsg(socket, content, logger);
        logger.info("接收CT指令:" + resp);
        if (!JLBUtils.getCTReturnState(resp)) {
            JLBUtils.closeSocket(socket, logger);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("put命令失败，银行返回响应为：%s。", "SalaryPaymentImpl_5", "ebg-aqap-banks-jlb-cms", new Object[0]), resp));
        }

        //还得加一步quit命令
        content = "000000000600quit";
        // Quit is written raw, not through getFileContent or sendAndRevMsg, so no reply is read; a
        // failure here is only logged and pack still returns the XML.
        logger.info("发送CT指令:" + content);
        try {
            OutputStream out = socket.getOutputStream();
            out.write(content.getBytes(RequestContextUtils.getCharset()));
            out.flush();
            JLBUtils.closeSocket(socket, logger);
        } catch (Exception e) {
            logger.error("发送quit命令发生异常", e);
        }finally {
            JLBUtils.closeSocket(socket, logger);
        }
        // The returned message is the XML request built above, wrapped by Common.createCommonMsg;
        // the file upload is already finished at this point.
        return Common.createCommonMsg(xmlStr);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseMsg) {

        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Step1: Answer packet
        String encoding = RequestContextUtils.getCharset();
        // The response is parsed with the same request charset used in pack, and only its head
        // element is read.
        Element root = JDomUtils.string2Root(responseMsg, encoding);
        Element head = root.getChild("head");
        BankResponse response = Common.parseBankResponse(head);

        // The head's serial_no is stored on every record of the batch through PaymentInfoSysFiled.
        String serial_no = head.getChildTextTrim("serial_no");

        for (PaymentInfo info : paymentInfos) {
            PaymentInfoSysFiled.set(info, "serial_no", serial_no);
        }

        //0_0000为无错交易1_0000为银行第一次交易成功(还需要第二次交易才结束本次交易，并可获取交易的详细信息)8_0000为表示成功提交了一次到银行。
        //成功提交，无错交易
        if("0_0000".equals(response.getResponseCode())
                ||
           "1_0000".equals(response.getResponseCode())
                ||
           "8_0000".equals(response.getResponseCode())){
            // Code 0_0000 marks every record SUBMITED, 1_0000 and 8_0000 mark them UNKNOWN, and
            // any other code, including a null one, falls to FAIL.
            if("0_0000".equals(response.getResponseCode())){
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中", "SalaryPaymentImpl_2", "ebg-aqap-banks-jlb-cms", new Object[0]),
                        response.getResponseCode(), ResManager.loadKDString("银行处理中", "SalaryPaymentImpl_2", "ebg-aqap-banks-jlb-cms", new Object[0]));
            }else if("1_0000".equals(response.getResponseCode())) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "SalaryPaymentImpl_3", "ebg-aqap-banks-jlb-cms", new Object[0]),
                        response.getResponseCode(), ResManager.loadKDString("交易结果未知", "SalaryPaymentImpl_3", "ebg-aqap-banks-jlb-cms", new Object[0]));
            }else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "SalaryPaymentImpl_3", "ebg-aqap-banks-jlb-cms", new Object[0]),
                        response.getResponseCode(), ResManager.loadKDString("交易结果未知", "SalaryPaymentImpl_3", "ebg-aqap-banks-jlb-cms", new Object[0]));
            }
        }else{
            //错误交易
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                    ResManager.loadKDString("交易失败", "SalaryPaymentImpl_1", "ebg-aqap-banks-jlb-cms", new Object[0]),
                    response.getResponseCode(), ResManager.loadKDString("交易失败", "SalaryPaymentImpl_1", "ebg-aqap-banks-jlb-cms", new Object[0]));
        }

        // The states were set on the request's own records, so the response wraps that same list.
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // The same constant serves as tr_code in the request head built by pack.
        return Constants.CODE_Salary;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资300002交易", "SalaryPaymentImpl_4", "ebg-aqap-banks-jlb-cms", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // The comparison ignores case, so PAY_FOR_SALARY matches too, and a null sub-type does not
        // match.
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    @Override
    public String recv(InputStream inputStream) {
        // The parent class reads the stream, and Common.parseRecvMsg reworks that text before it
        // is returned.
        return Common.parseRecvMsg(super.recv(inputStream));
    }
}
