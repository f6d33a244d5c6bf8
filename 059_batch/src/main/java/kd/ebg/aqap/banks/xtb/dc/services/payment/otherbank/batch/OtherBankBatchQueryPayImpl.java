/*
 * Queries the results of a cross-bank batch payment using two bank round-trips. pack first sends a
 * 200112 request over this class's own connection for the first payment's request date. It finds
 * the row whose request number equals the batch sequence id and, when that row's status is "0",
 * stores its serial number on the first payment. pack200202 then reads that stored serial number
 * back to build the 200202 result query, and parse turns each returned row into a state on the
 * matching payment. Both responses go through the same header check, record-count check and
 * inline-or-file content loading before their MFS rows are read by position.
 */
package kd.ebg.aqap.banks.xtb.dc.services.payment.otherbank.batch;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.xtb.dc.utils.GLBPacker;
import kd.ebg.aqap.banks.xtb.dc.utils.GLBParser;
import kd.ebg.aqap.banks.xtb.dc.utils.IOUtils;
import kd.ebg.aqap.banks.xtb.dc.utils.TCommon;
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
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 跨行批量付款结果查询
 */
public class OtherBankBatchQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay
{
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(OtherBankBatchQueryPayImpl.class);
    /**
     * Service codes: 200112 returns the day's records carrying the bank serial number, 200202
     * returns batch results; getBizCode reports both.
     */
    private static String serviceId1 = "200112";
    private static String serviceId2="200202";

    public OtherBankBatchQueryPayImpl()
    {
    }

    @Override
    public int getBatchSize()
    {
        // At most 200 payments go into one query.
        return 200;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest)
    {
        // The 200112 round-trip runs here, inside pack, because pack200202 needs the serial_no it
        // stores on the first payment; called in the other order, pack200202 would find no
        // serial_no and throw.
        getSerialNo(bankPayRequest.getPaymentInfoAsArray());
        return pack200202(bankPayRequest.getPaymentInfoAsArray());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseString)
    {
        // States are written in place onto the request's payment objects, so the response just
        // wraps the same list.
        parse200202(bankPayRequest.getPaymentInfoAsArray(), responseString);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }
    
    /**
     * 调用200112获取交易流水号
     */
    private void getSerialNo(PaymentInfo[] paymentInfos) {
    	// 组报文
    	String reqString = pack200112(paymentInfos);
    	// A network or stream failure here escapes from pack as a service exception, before the
    	// 200202 request is even built.
    	String responseString = sendAndRcv4Query(reqString);
    	// 解析响应
    	parse200112(paymentInfos, responseString);
    }
    
    private String pack200112(PaymentInfo[] paymentInfos) {
    	
        // 组织头
        Element ebank_root = new Element("ap");
        JDomUtils.addChild(ebank_root, GLBPacker.getHeadPackerData(serviceId1,"0"));

        // 组织body
        Element body = new Element("body");
        String cms_corp_no = RequestContextUtils.getParameter().getBankParameter("cms_corp_no");
        // Only the first payment's request time is used, as both start and end date, so the query
        // covers that single day; a null request time fails here with a NullPointerException
        // before pack200202's own null check is reached.
        String time=paymentInfos[0].getRequestTime().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        
        JDomUtils.addChild(body, "start_date", time);
        JDomUtils.addChild(body, "end_date", time);
        // A missing cms_corp_no bank parameter is still sent, as an empty element.
        if (cms_corp_no != null) {
            JDomUtils.addChild(body, "cms_corp_no", cms_corp_no);
        } else {
            JDomUtils.addChild(body, "cms_corp_no", "");
        }

        JDomUtils.addChild(ebank_root, body);
        // 组文本
        String encoding = RequestContextUtils.getCharset();
        String requestMessage = JDomUtils.root2StringWithoutXMLDeclaration(ebank_root, encoding);
        return TCommon.createCommonMsg(requestMessage);
    }

    private String pack200202(PaymentInfo[] paymentInfos){
        // 组织头
        Element ebank_root = new Element("ap");
        JDomUtils.addChild(ebank_root, GLBPacker.getHeadPackerData(serviceId2,"0"));

        String cms_corp_no = RequestContextUtils.getParameter().getBankParameter("cms_corp_no");
        // 组织body
        Element body = new Element("body");
        // Batch number, serial number and date all come from the first payment alone.
        String bankBatchSeqId = paymentInfos[0].getBankBatchSeqId();
        String serial_no = PaymentInfoSysFiled.get(paymentInfos[0], "serial_no");
        LocalDateTime requestTime = paymentInfos[0].getRequestTime();
        // serial_no exists only if parse200112 stored it, in this call or an earlier one; without
        // it a pay-unknown exception is raised instead of a request.
        if (StringUtils.isEmpty(serial_no)) {
            throw EBExceiptionUtil.payUnknownException(ResManager.loadKDString("流水号serial_no为空。", "OtherBankBatchQueryPayImpl_9", "ebg-aqap-banks-xtb-dc",
                    new Object[0]));
        }

        if (requestTime==null) {
            throw EBExceiptionUtil.payUnknownException(ResManager.loadKDString("交易日期tr_acdt为空。", "OtherBankBatchQueryPayImpl_10", "ebg-aqap-banks-xtb-dc",
                    new Object[0]));
        }
        // The date is sent as eight digits (year, month, day), the same form as the 200112 query
        // date.
        String time=requestTime.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        JDomUtils.addChild(body, "batch_no", bankBatchSeqId);
        if (cms_corp_no != null) {
            JDomUtils.addChild(body, "cms_corp_no", cms_corp_no);
        } else {
            JDomUtils.addChild(body, "cms_corp_no", "");
        }
        JDomUtils.addChild(body, "tr_acdt", time);
        JDomUtils.addChild(body, "serial_no", serial_no);

        JDomUtils.addChild(ebank_root, body);
        // 组文本
        String encoding = RequestContextUtils.getCharset();
        String requestMessage = JDomUtils.root2StringWithoutXMLDeclaration(ebank_root, encoding);
        return TCommon.createCommonMsg(requestMessage);
    }

    public void parse200202(PaymentInfo[] paymentInfos, String rspStr){

        try {//延迟，确保银行系统数据处理完成
            // Blocks the querying thread for one second; if interrupted, the interrupt flag is
            // restored and parsing goes on.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        logger.info("200202接受到的报文信息为：" + rspStr);
        // 解析应答报文
        String encoding = RequestContextUtils.getCharset();
        Element bank_root = JDomUtils.string2Root(TCommon.parseRecvMsg(rspStr), encoding);
        Element head = bank_root.getChild("head");
        Element body = bank_root.getChild("body");
        // 解析应答报文，并获取响应字段信息
        BankResponse headRsp = GLBParser.parseHeader(head);
        String bankStatus = headRsp.getResponseCode();
        // Any header code other than 0000 marks every payment in the batch UNKNOWN with the bank's
        // code and message, and stops.
        if (!"0000".equals(bankStatus)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "OtherBankBatchQueryPayImpl_0", "ebg-aqap-banks-xtb-dc",
                    new Object[0]),
                    bankStatus, headRsp.getResponseMessage());
            return;
        }
        String record_num = body.getChildTextTrim("record_num");
        String field_num = body.getChildTextTrim("field_num");
        int recordNum = -1;
        if (!StringUtils.isEmpty(record_num)) {
            // A non-numeric count throws NumberFormatException; a missing one stays -1.
            recordNum = Integer.parseInt(record_num);
        }
        int fieldNum = -1;
        if (!StringUtils.isEmpty(field_num)) {
            fieldNum = Integer.parseInt(field_num);
        }
        String content = null;
        // A zero, negative or missing record count leaves the whole batch UNKNOWN here, as
        // 200112 does for the same case.
        if (recordNum <= 0) { // 查询返回结果为空
            logger.error("###本次批量对外支付查询返回结果为空。");
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", bankStatus,
                    ResManager.loadKDString("批量对外支付查询返回结果为空。", "OtherBankBatchQueryPayImpl_1", "ebg-aqap-banks-xtb-dc", new Object[0]));
            return;
        }
        // file_flag "0" means the records are inline in serial_record, and "1" means they are in
        // the file named by file_name, read through IOUtils. Any other value leaves content null.
        if ("0".equals(head.getChildTextTrim("file_flag"))) {
            String serial_record = body.getChildTextTrim("serial_record");
            content = serial_record;
        } else if ("1".equals(head.getChildTextTrim("file_flag"))) {
            String file_name = body.getChildTextTrim("file_name");
            content = IOUtils.downloadFileFromLocal(file_name);
        }

        // 处理返回数据MFS
        String rs[][] = GLBParser.parseMFS(content, recordNum, fieldNum);
        parsepayInfo(paymentInfos, rs);
    }
    /**
     * 解析200112返回记录，拿到交易流水号.
     */
    private static void parsepayInfo1(PaymentInfo[] paymentInfos, String rs[][]) {
    	// Only the first payment is matched. A row counts when its column 1 equals that payment's
    	// bank batch sequence id.
    	for (int i = 0; i < rs.length; i++) {
			
    		String req_no = rs[i][1];// 客户请求序列号
    		if (paymentInfos[0].getBankBatchSeqId().equals(req_no)) {
    			// Column 0 is stored as serial_no only when column 13 is "0"; if several matching
    			// rows have status "0", the last one wins.
    			String serial_no = rs[i][0];// 总行流水号
        		logger.info("获取的银行流水号为：" + serial_no);
        		String TransStatus = rs[i][13];// 交易处理明细状态标志
        		if("0".equals(TransStatus)) {
            		PaymentInfoSysFiled.set(paymentInfos[0], "serial_no", serial_no);
        		}
    		}
			
		}
    }
    
    private static void parsepayInfo(PaymentInfo[] paymentInfos, String rs[][]) {
        // Columns 13, 19 and 25 must exist in every row. Rows that select no payment are skipped,
        // and payments selected by no row keep whatever state they already had.
        for (int i = 0; i < rs.length; i++) {
            String accnbr = rs[i][13];// 收款账号
            String trsamt = rs[i][19];// 交易金额
            String TransStatus = rs[i][25];// 交易处理明细状态标志
            if (StringUtils.isEmpty(trsamt)){
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("邢台银行返回的报文格式错误,金额TRSAMT 为空", "OtherBankBatchQueryPayImpl_2", "ebg-aqap-banks-xtb-dc",
                        new Object[0]));
            }
            // The amount is trimmed and scaled to two decimals before selection; for example "
            // 100.5" becomes 100.50. Because setScale(2) has no rounding mode, a value with more
            // significant decimals, such as 1.005, throws ArithmeticException.
            BigDecimal amount = new BigDecimal(trsamt.trim());
            amount = amount.setScale(2);
            PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, accnbr, amount);
            if (null != paymentInfo) {
                // Detail status "9" means success and "6" means failure. Any other value,
                // including empty, leaves the payment UNKNOWN with the 200202-result-unknown note.
                if ("9".equals(TransStatus)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "OtherBankBatchQueryPayImpl_3", "ebg-aqap-banks-xtb-dc",
                            new Object[0]),
                            TransStatus, ResManager.loadKDString("交易成功", "OtherBankBatchQueryPayImpl_3", "ebg-aqap-banks-xtb-dc", new Object[0]));
                } else if ("6".equals(TransStatus)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败", "OtherBankBatchQueryPayImpl_4", "ebg-aqap-banks-xtb-dc",
                            new Object[0]),
                            TransStatus, ResManager.loadKDString("交易失败", "OtherBankBatchQueryPayImpl_4", "ebg-aqap-banks-xtb-dc", new Object[0]));
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "OtherBankBatchQueryPayImpl_0", "ebg-aqap-banks-xtb-dc",
                            new Object[0]),
                            TransStatus,
                            ResManager.loadKDString("200202交易结果未知", "OtherBankBatchQueryPayImpl_5", "ebg-aqap-banks-xtb-dc", new Object[0]));
                }
            }
        }
    }
    
    /**
     * Opens a connection, writes the request and reads the reply inside nested stream scopes. Any
     * failure becomes a service exception whose message includes the cause's text when it has one.
     * An exception raised by an inner catch is caught and wrapped again by each enclosing catch.
     */
    private String sendAndRcv4Query(String sendMsg) {
        try {
            // 获取连接工厂
            ConnectionFactory factory = getConnectionFactory();
            // 获取连接
            IConnection connection = getConnection(factory);
            openConnection(connection);
            try (OutputStream outputStream = getOutputStream(connection)) {
                // 发送请求报文
                send(outputStream, sendMsg);
                // 接受响应报文
                try (InputStream inputStream = getInputStream(connection)) {
                    // The reply is read while the output stream is still open, because its
                    // try-with-resources encloses the input one.
                    return recv(inputStream);
                }catch (Exception e){
                    String errorMsg = ResManager.loadKDString("查询付款出现异常。", "OtherBankBatchQueryPayImpl_6", "ebg-aqap-banks-xtb-dc", new Object[0]);
                    if (!StringUtils.isEmpty(e.getMessage())){
                        errorMsg = String.format(ResManager.loadKDString("查询付款出现异常:%s。", "OtherBankBatchQueryPayImpl_7", "ebg-aqap-banks-xtb-dc", new Object[0]),e.getMessage());
                    }
                    throw EBExceiptionUtil.serviceException(errorMsg, e);
                }
            }catch (Exception e){
                String errorMsg = ResManager.loadKDString("查询付款出现异常。", "OtherBankBatchQueryPayImpl_6", "ebg-aqap-banks-xtb-dc", new Object[0]);
                if (!StringUtils.isEmpty(e.getMessage())){
                    errorMsg = String.format(ResManager.loadKDString("查询付款出现异常:%s。", "OtherBankBatchQueryPayImpl_7", "ebg-aqap-banks-xtb-dc", new Object[0]),e.getMessage());
                }
                throw EBExceiptionUtil.serviceException(errorMsg, e);
            }
        }catch (Exception e){
            String errorMsg = ResManager.loadKDString("查询付款出现异常。", "OtherBankBatchQueryPayImpl_6", "ebg-aqap-banks-xtb-dc", new Object[0]);
            if (!StringUtils.isEmpty(e.getMessage())){
                errorMsg = String.format(ResManager.loadKDString("查询付款出现异常:%s。", "OtherBankBatchQueryPayImpl_7", "ebg-aqap-banks-xtb-dc", new Object[0]),e.getMessage());
            }
            throw EBExceiptionUtil.serviceException(errorMsg, e);
        }
    }
    
    /**
     * 解析200112报文
     */
    public void parse200112(PaymentInfo[] paymentInfos, String rspStr) {
        try {//延迟，确保银行系统数据处理完成
            // Same one-second pause as parse200202, with the same interrupt handling.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        logger.info("200112接受到的报文信息为：" + rspStr);
        // 解析应答报文
        String encoding = RequestContextUtils.getCharset();
        Element bank_root = JDomUtils.string2Root(TCommon.parseRecvMsg(rspStr), encoding);
        Element head = bank_root.getChild("head");
        Element body = bank_root.getChild("body");
        // 解析应答报文，并获取响应字段信息
        BankResponse headRsp = GLBParser.parseHeader(head);
        String bankStatus = headRsp.getResponseCode();
        // A failed 200112 header marks the batch UNKNOWN but does not stop pack. pack then reaches
        // pack200202, which throws unless a serial_no was stored earlier.
        if (!"0000".equals(bankStatus)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "OtherBankBatchQueryPayImpl_0", "ebg-aqap-banks-xtb-dc",
                    new Object[0]),
                    bankStatus, headRsp.getResponseMessage());
            return;
        }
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
        String content = null;
        // No 200112 records for the day marks every payment UNKNOWN.
        if (recordNum <= 0) { // 查询返回结果为空
            logger.error("###本次批量对外支付查询返回结果为空。");
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "OtherBankBatchQueryPayImpl_0", "ebg-aqap-banks-xtb-dc",
                    new Object[0]), bankStatus,
                    ResManager.loadKDString("批量对外支付查询返回结果为空。", "OtherBankBatchQueryPayImpl_1", "ebg-aqap-banks-xtb-dc", new Object[0]));
            return;
        }
        // Content is loaded exactly as in parse200202: inline for flag "0", from a file for flag
        // "1", otherwise null.
        if ("0".equals(head.getChildTextTrim("file_flag"))) {
            String serial_record = body.getChildTextTrim("serial_record");
            content = serial_record;
        } else if ("1".equals(head.getChildTextTrim("file_flag"))) {
            String file_name = body.getChildTextTrim("file_name");
            content = IOUtils.downloadFileFromLocal(file_name);
        }

        // 处理返回数据MFS
        String rs[][] = GLBParser.parseMFS(content, recordNum, fieldNum);
        // These rows only supply the serial number; outside the failure branches above,
        // parse200112 sets no payment state, which is left to parse200202.
        parsepayInfo1(paymentInfos, rs);		
	}

    @Override
    public String getDeveloper()
    {
        return null;
    }

    @Override
    public String getBizCode()
    {
        // Both service codes joined by a comma: "200112,200202".
        return serviceId1+","+serviceId2;
    }

    @Override
    public String getBizDesc()
    {
        return ResManager.loadKDString("查询跨行批量付款结果", "OtherBankBatchQueryPayImpl_8", "ebg-aqap-banks-xtb-dc", new Object[0]);
    }
}
