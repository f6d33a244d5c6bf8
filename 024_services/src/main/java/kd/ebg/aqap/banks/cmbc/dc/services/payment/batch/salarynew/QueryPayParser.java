/*
 * Parses the bank's XML reply to a batch salary payment status query and records a state on each
 * PaymentInfo in the list. parseQueryPay checks the header code, then statusId/statusCode, then
 * requires non-empty batchTransfers/fileContent before calling parseFileContent. parseFileContent
 * resets all payments to UNKNOWN, then matches each "|"-separated record to a payment by field 0
 * and sets its state from field 14, keeping field 15 as the bank message. Codes are compared with
 * exact equals rather than ignoring case.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment.batch.salarynew;

import com.google.common.collect.Lists;

import java.util.List;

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

/**
 * 查询交易结果。
 */
public class QueryPayParser {

    /**
     * The returned response is built from the same PaymentInfo objects, so callers read each
     * result from its state.
     */
    public static EBBankPayResponse parseQueryPay(List<PaymentInfo> paymentInfos,String rspStr) throws EBServiceException {
        try {
            String encoding = RequestContextUtils.getCharset();
            Element root = JDomUtils.string2Root(rspStr, encoding);
            
            BankResponse bankResponse = Parser.parseResponse(root);
            // Codes are compared exactly, so "0" goes on to the body, "E1602" marks every payment
            // FAIL, and anything else, even lowercase "e1602", marks them UNKNOWN.
            if(!"0".equals(bankResponse.getResponseCode())){
            	if("E1602".equals(bankResponse.getResponseCode())){
            		EBGBusinessUtils.setPaymentState(paymentInfos,PaymentState.FAIL,"",bankResponse.getResponseCode() , bankResponse.getResponseMessage());
            	}  else {
            		EBGBusinessUtils.setPaymentState(paymentInfos,PaymentState.UNKNOWN,ResManager.loadKDString("交易结果未知", "QueryPayParser_0", "ebg-aqap-banks-cmbc-dc",new Object[0]),bankResponse.getResponseCode() , bankResponse.getResponseMessage());
            	}
            }else{
	            // A missing xDataBody makes the next call throw; the outer catch then marks all
	            // payments UNKNOWN with the exception message.
	            Element xDataBody = root.getChild("xDataBody");
	            // 是否成功
	            Element statusId = xDataBody.getChild("statusId");
	            if (null == statusId) {
	                EBGBusinessUtils.setPaymentState(paymentInfos,PaymentState.UNKNOWN,ResManager.loadKDString("银行返回的statusId节点为空。", "QueryPayParser_1", "ebg-aqap-banks-cmbc-dc",new Object[0]),"","");
	            } else {
	                String statusCode = ParserUtils.checkUnNullableElement(statusId, "statusCode");
	                String statusSeverity = statusId.getChildTextTrim("statusSeverity");
	                String statusErrMsg = statusId.getChildTextTrim("statusErrMsg");
	                // msg is severity followed directly by the error text, e.g. "E" and "timeout"
	                // give "Etimeout".
	                String msg = statusErrMsg;
	                if(!StringUtils.isEmpty(statusSeverity)){
	                	msg = statusSeverity + statusErrMsg;
	                }
	                // Any statusCode but "0" stops here with all payments UNKNOWN, carrying the
	                // code and msg.
	                if (!"0".equals(statusCode)) {
	                	EBGBusinessUtils.setPaymentState(paymentInfos,PaymentState.UNKNOWN,"",statusCode , msg);
	                    return new EBBankPayResponse(Lists.newArrayList(paymentInfos));
	                }
	     
	                Element  batchTransfers = xDataBody.getChild("batchTransfers");
	                // Missing batchTransfers leaves every payment UNKNOWN; present but empty
	                // fileContent writes no state in this method.
	                if(null == batchTransfers) {
	                	EBGBusinessUtils.setPaymentState(paymentInfos,PaymentState.UNKNOWN,ResManager.loadKDString("银行返回的batchTransfers节点不存在。", "QueryPayParser_2", "ebg-aqap-banks-cmbc-dc",new Object[0]),"","");
	                }
	                
	                if(batchTransfers != null){
	                	String fileContent = batchTransfers.getChildTextTrim("fileContent");
	                	if(StringUtils.isNotEmpty(fileContent)){                	
	                		parseFileContent(paymentInfos, fileContent);
	                	}
	                }
	                
	                
	            }
            }

        } catch (Exception e) {
        	EBGBusinessUtils.setPaymentState(paymentInfos,PaymentState.UNKNOWN,String.format(ResManager.loadKDString("交易结果解析出错:%s。", "QueryPayParser_13", "ebg-aqap-banks-cmbc-dc",new Object[0]),e.getMessage()),"","");
        }
        return new EBBankPayResponse(Lists.newArrayList(paymentInfos));
    }

    private static void parseFileContent(List<PaymentInfo> paymentInfos, String fileContent) {
    	// The logger is fetched on each call and used only for records that fail to parse.
    	EBGLogger log = EBGLogger.getInstance().getLogger(QueryPayParser.class);
    	if(StringUtils.isEmpty(fileContent)){
        	EBGBusinessUtils.setPaymentState(paymentInfos,PaymentState.UNKNOWN,ResManager.loadKDString("银行未返回各笔交易状态的节点<fileContent>信息，需要联系银行。", "QueryPayParser_4", "ebg-aqap-banks-cmbc-dc",new Object[0]),"","");
        	return;
        }
    	// Every payment starts as UNKNOWN with a "no result" message, so payments that no record
    	// matches end in that state.
    	EBGBusinessUtils.setPaymentState(paymentInfos,PaymentState.UNKNOWN,ResManager.loadKDString("银行未返回该笔流水交易结果信息。", "QueryPayParser_5", "ebg-aqap-banks-cmbc-dc",new Object[0]),"","");
    	
    	// Records are split on "^", fields on "|"; a record that matches a payment needs at least
    	// sixteen fields, since index 15 is read.
    	String[] lines = StringUtils.split(fileContent, "^");
	    for (int i = 0; i < lines.length; i++) {
	        if(StringUtils.isEmpty(lines[i])){
	        	continue;
	        }
	        // A short record throws on its index, is logged with its 1-based position and skipped,
	        // and its payment stays UNKNOWN; later records are still read.
	        try{
	            String[] fields = StringUtils.split(lines[i], "|");
	            PaymentInfo info = EBGBusinessUtils.selectPaymentInfo(paymentInfos,fields[0]);
	            
	            if(null!= info){
	            	
	            	// Field 14 is both the stored bank status and the code that picks the state:
	            	// "10" gives SUCCESS, "20" gives FAIL, and anything else gives UNKNOWN.
	            	String txCode = fields[14];
	        		//交易结果代码+交易成功标志
                    info.setBankStatus(txCode);
                    info.setBankMsg(fields[15]);
	        		
                    /*
                     10 成功。
                     20 失败。
                     其他状态均视为未确认。
                    */
                    if("10".equals(txCode) ){
                    	EBGBusinessUtils.setPaymentState(info,PaymentState.SUCCESS,ResManager.loadKDString("交易成功", "QueryPayParser_6", "ebg-aqap-banks-cmbc-dc",new Object[0]),txCode, ResManager.loadKDString("成功", "QueryPayParser_7", "ebg-aqap-banks-cmbc-dc",new Object[0]) );
                    } else if("20".equals(txCode)){
                    	EBGBusinessUtils.setPaymentState(info,PaymentState.FAIL,ResManager.loadKDString("交易失败", "QueryPayParser_8", "ebg-aqap-banks-cmbc-dc",new Object[0]),txCode, ResManager.loadKDString("失败", "QueryPayParser_9", "ebg-aqap-banks-cmbc-dc",new Object[0]) );
                    } else{
                    	// Codes such as "30" or an empty field leave the payment UNKNOWN, with the
                    	// code still recorded.
                    	EBGBusinessUtils.setPaymentState(info,PaymentState.UNKNOWN,ResManager.loadKDString("交易未确认", "QueryPayParser_10", "ebg-aqap-banks-cmbc-dc",new Object[0]), txCode, ResManager.loadKDString("银行返回了未知的状态。", "QueryPayParser_11", "ebg-aqap-banks-cmbc-dc",new Object[0]) );
                    }
	            }
	            
	        } catch (Exception e) {
	        	log.error("解析第[" +(i+1) + "]行数据出错。待解析数据："+lines[i], e);
            } 
	    }
        

    }

}
