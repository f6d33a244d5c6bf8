/*
 * Submits a batch payout in two steps: pack turns each PaymentInfo into a spreadsheet row, uploads
 * the rows through ProxyUpload as a file named after the batch sequence id, then builds an XML
 * request that names that file and carries the batch totals. Currency, payer account and summary
 * come from the first PaymentInfo only. Replies are unframed by Parser.parseRecvMsg and mapped by
 * Parser.payResponse, and status queries use SalaryAndBatchPaymentQueryImpl.
 */
package kd.ebg.aqap.banks.bcs.cmp.services.payment.salary;

import com.alibaba.fastjson.JSON;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bcs.cmp.services.payment.ProxyUpload;
import kd.ebg.aqap.banks.bcs.cmp.services.payment.query.SalaryAndBatchPaymentQueryImpl;
import kd.ebg.aqap.banks.bcs.cmp.utils.Packer;
import kd.ebg.aqap.banks.bcs.cmp.utils.Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.springframework.util.Base64Utils;

/**
 * 批量代发
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public String recv(InputStream inputStream) {
        // Parser.parseRecvMsg drops the 10-character length field and the "00" marker before the
        // XML is parsed.
        String msg = super.recv(inputStream);
        return Parser.parseRecvMsg(msg);
    }

    @Override
    public int getBatchSize() {
        return 300;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return SalaryAndBatchPaymentQueryImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // An empty payment list makes get(0) throw, so pack needs at least one entry.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        BigDecimal totalAmt = BigDecimal.ZERO;
        // Keys "0" to "4" are column indexes matching the five pipe-separated names in
        // excelHeader; column "3", the payee mobile, is always sent empty.
        List<Map<String,String>> cellValues = new LinkedList<>();
        for(PaymentInfo info:paymentInfos){
            Map<String,String> cell = new HashMap<>();
            cell.put("0",info.getIncomeAccNo());
            cell.put("1",info.getIncomeAccName());
            cell.put("2",info.getAmount().toPlainString());
            cell.put("3","");
            cell.put("4",info.getExplanation());
            cellValues.add(cell);
            // BigDecimal adds without rounding: amounts 100.00 and 50.5 give 150.50, which is sent
            // as totalAmt.
            totalAmt = totalAmt.add(info.getAmount());
        }
        String excelHeader = ResManager.loadKDString("收款账号|收款户名|收款金额|收款人手机号|摘要","PaymentImpl_3","ebg-aqap-banks-bcs-cmp",new Object[0]);
        String fileName = paymentInfo.getBankBatchSeqId() + ".xlsx";
        ProxyUpload proxyUpload = new ProxyUpload();
        // Rows are sent as Base64 of their JSON bytes and the header as Base64 of its UTF-8 bytes;
        // doBiz runs inside pack, so the file is uploaded before the request message exists.
        proxyUpload.setFileContent(Base64Utils.encodeToString(JSON.toJSONBytes(cellValues)));
        proxyUpload.setExcelHeader(Base64Utils.encodeToString(excelHeader.getBytes(StandardCharsets.UTF_8)));
        proxyUpload.doBiz(fileName);
        // file_flag "1" marks a request that refers to an uploaded file, while buildHead's default
        // is "0".
        Element payElement = Packer.buildHead("00003020104B0214", paymentInfo.getBankBatchSeqId(), "0", "1");
        Element body = JDomUtils.getChildElement(payElement, "body");
        JDomUtils.addChild(body, "visible", "0");
        JDomUtils.addChild(body, "batchNo",paymentInfo.getBankBatchSeqId());
        JDomUtils.addChild(body, "tfrType", "1");
        JDomUtils.addChild(body, "currency",paymentInfo.getCurrency());
        JDomUtils.addChild(body, "acctNo", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "acctName",paymentInfo.getAccName());
        JDomUtils.addChild(body, "totalAmt",totalAmt.toPlainString());
        JDomUtils.addChild(body, "totalCount", paymentInfos.size() + "");
        JDomUtils.addChild(body, "summary", paymentInfo.getExplanation());
        JDomUtils.addChild(body, "postscript","");
        // Must equal the name given to doBiz so the request points at the uploaded rows.
        JDomUtils.addChild(body, "file_name",fileName);
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(payElement, RequestContextUtils.getCharset());
        return Packer.buildCommonMsg(xmlStr);
    }


    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest,String s) {
        return Parser.payResponse(bankPayRequest,s);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Same code as the tr_code written in pack; change both together.
        return "00003020104B0214";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("00003020104B0214 批量代发","PaymentImpl_4","ebg-aqap-banks-bcs-cmp",new Object[0]);
    }

    /**
     * 不参与单笔支付匹配，始终返回false
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
