/*
 * Sends a multi-item transfer to the bank as one batch. pack turns every payment into a row of
 * eleven columns and uploads those rows as Base64 JSON, together with a Base64 header, through
 * ProxyUpload. It then builds an XML request whose batch fields come from the first payment and
 * whose body names the uploaded file. recv unwraps the bank reply with Parser before parse maps it
 * to a response, and results are later checked with the salary and batch query class.
 */
package kd.ebg.aqap.banks.bcs.cmp.services.payment.batch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.math.BigDecimal;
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

import java.util.Base64;

public class PaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public String recv(InputStream inputStream) {
        // The raw reply passes through Parser.parseRecvMsg, so parse receives the unwrapped
        // message.
        return Parser.parseRecvMsg(super.recv(inputStream));
    }

    @Override
    public int getBatchSize() {
        // Reports 300 as the batch size to the parent class.
        return 300;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return SalaryAndBatchPaymentQueryImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Batch number, currency, payer account and summary are taken from the first item only. An
        // empty list fails here with an index error.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        BigDecimal totalAmt = BigDecimal.ZERO;
        List<Map<String, String>> cellValues = new LinkedList<Map<String, String>>();
        for (PaymentInfo info : paymentInfos) {
            // Keys 0 to 10 are column positions matching the eleven header fields below. Column 4
            // is the transfer method, fixed at 1, and unused columns are empty strings.
            Map<String, String> cell = new HashMap<String, String>();
            cell.put("0", info.getIncomeAccNo());
            cell.put("1", info.getIncomeAccName());
            cell.put("2", info.getIncomeCnaps());
            cell.put("3", info.getIncomeBankName());
            cell.put("4", "1");
            // toPlainString keeps amounts out of exponent form, so 1E+3 is written as 1000.
            cell.put("5", info.getAmount().toPlainString());
            cell.put("6", "");
            cell.put("7", "");
            cell.put("8", "");
            cell.put("9", info.getExplanation());
            cell.put("10", "");
            cellValues.add(cell);
            // The running sum feeds totalAmt. For items of 100.00 and 50.5 it becomes 150.50.
            totalAmt = totalAmt.add(info.getAmount());
        }
        // 收款账号|收款户名|收款行号|收款银行|转账方式|转账金额|凭证种类|凭证号码|收款人手机号|摘要|附言
        String exceleHeader = ResManager.loadKDString("收款账号|收款户名|收款行号|收款银行|转账方式|转账金额|凭证种类|凭证号码|收款人手机号|摘要|附言", "PaymentImpl_0", "ebg-aqap-banks-bcs-cmp", new Object[0]);
        // The batch sequence id doubles as the file name, so id B001 gives B001.xlsx. The same
        // name is sent in file_name, which lets the bank match the file to the request.
        String fileName = paymentInfo.getBankBatchSeqId() + ".xlsx";

        // 上传付款明细文件
        ProxyUpload proxyUpload = new ProxyUpload();
        Base64.Encoder base64Encoder = Base64.getEncoder();
        // Rows are serialized to JSON bytes and Base64 encoded. The header is encoded from UTF-8
        // bytes, matching the charset ProxyUpload reports.
        proxyUpload.setFileContent(base64Encoder.encodeToString(JSON.toJSONBytes(cellValues, new SerializerFeature[0])));
        proxyUpload.setExcelHeader(base64Encoder.encodeToString(exceleHeader.getBytes(StandardCharsets.UTF_8)));
        // The upload happens inside pack, so the file is already sent by the time the request
        // message is returned.
        proxyUpload.doBiz(fileName);

        Element root = Packer.buildHead(getBizCode(), paymentInfo.getBankBatchSeqId(), "0", "1");
        Element body = JDomUtils.getChildElement(root, "body");
        JDomUtils.addChild(body, "batchNo", paymentInfo.getBankBatchSeqId());
        JDomUtils.addChild(body, "tfrType", "1");
        JDomUtils.addChild(body, "currency", paymentInfo.getCurrency());
        JDomUtils.addChild(body, "acctNo", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "acctName", paymentInfo.getAccName());
        // The count is the size of the list, not PaymentInfo.getTotalCount.
        JDomUtils.addChild(body, "totalCount", paymentInfos.size() + "");
        JDomUtils.addChild(body, "totalAmt", totalAmt.toPlainString());
        JDomUtils.addChild(body, "summary", paymentInfo.getExplanation());
        JDomUtils.addChild(body, "postscript", "");
        JDomUtils.addChild(body, "file_name", fileName);
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
        return Packer.buildCommonMsg(xmlStr);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        return Parser.payResponse(bankPayRequest, response);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "00003020104B0212";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("00003020104B0212 批量转账", "PaymentImpl_1", "ebg-aqap-banks-bcs-cmp", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Returns false, so this class is not selected by matching. PretreatmentImpl names it
        // directly for multi-item pay requests.
        return false;
    }
}
